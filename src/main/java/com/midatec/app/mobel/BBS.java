/*
 * Holds one forum topic as parsed by Gson from JSON, with a getter and setter for each field.
 * fromCursor rebuilds a topic from a database row whose json column holds the serialized object,
 * and it takes the reply count from a review column when the row has one. Through RefrshModel the
 * topic exposes its last-reply timestamp. BBSRequestData maps a response that carries a
 * topics_list of these.
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 论坛
 */
public class BBS extends BaseModel implements RefrshModel {

    private String show_type;
    private User user_info;
    private String last_reply_on;
    /**
     * Int timestamp of the last reply; get1 returns it as the first RefrshModel value.
     */
    private int last_reply_on_mktime;
    private int num_replies;
    private int num_views;
    private ArrayList<String> pics_list;
    private String subject;
    private int topic_id;
    private String created_on;

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public String getLast_reply_on() {
        return last_reply_on;
    }

    public void setLast_reply_on(String last_reply_on) {
        this.last_reply_on = last_reply_on;
    }

    public int getLast_reply_on_mktime() {
        return last_reply_on_mktime;
    }

    public void setLast_reply_on_mktime(int last_reply_on_mktime) {
        this.last_reply_on_mktime = last_reply_on_mktime;
    }

    public int getNum_replies() {
        return num_replies;
    }

    public void setNum_replies(int num_replies) {
        this.num_replies = num_replies;
    }

    public int getNum_views() {
        return num_views;
    }

    public void setNum_views(int num_views) {
        this.num_views = num_views;
    }

    public ArrayList<String> getPics_list() {
        return pics_list;
    }

    public void setPics_list(ArrayList<String> pics_list) {
        this.pics_list = pics_list;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Requires a json column on the current row, because getColumnIndex returns -1 for a column
     * the query did not select.
     */
    public static BBS fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Gson gson = new Gson();
        BBS bbs = gson.fromJson(json, BBS.class);

        // The review value replaces num_replies only when that column is present; otherwise the
        // count parsed from JSON stays.
        if (cursor.getColumnIndex("review") >= 0) {
            bbs.setNum_replies(cursor.getInt(cursor.getColumnIndex("review")));
        }


        return bbs;
    }

    @Override
    public int get1() {
        return getLast_reply_on_mktime();
    }

    @Override
    public int get2() {
        return 0;
    }


    /**
     * Gson target for a topic list response; field names must match the JSON keys exactly.
     */
    public static class BBSRequestData {
        public int code;
        public String version;
        public ArrayList<BBS> topics_list;
    }

}
