/*
 * Filled by Gson from the server's comments list or from a cached row's json, and implements
 * RefrshModel so paging code reads its keys through get1 and get2.
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 消息: a reply to the user, and the article, topic or game (parent) it was made under.
 */
public class MessageModel extends BaseModel implements RefrshModel {
    private User user_info;
    private String content;
    private String pub_time;
    private int pub_mktime;
    private Parent parent;

    public User getUser_info() {
        return user_info;
    }

    public String getContent() {
        return content;
    }

    public String getPub_time() {
        return pub_time;
    }

    public int getPub_mktime() {
        return pub_mktime;
    }

    public Parent getParent() {
        return parent;
    }

    /**
     * Pages are asked by time (max_time/since_time).
     */
    @Override
    public int get1() {
        return pub_mktime;
    }

    @Override
    public int get2() {
        // Messages have no second key, so zero is returned whatever the data.
        return 0;
    }

    /**
     * Reads only the "json" column and rebuilds the full model, parent included, from it.
     */
    public static MessageModel fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, MessageModel.class);
    }

    /**
     * Public fields set by Gson; any that the JSON omits, such as pack or video_arg, stay null.
     */
    public static class Parent {
        public int parent_id;
        public String title;
        public String pack;
        public VideoArg video_arg;
    }

    public static class MessageRequestData {
        public ArrayList<MessageModel> comments;
    }
}
