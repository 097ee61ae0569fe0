/*
 * Holds one forum reply parsed by Gson from JSON: its author, creation time, id and text.
 * fromCursor rebuilds a reply from a database row's json column. BBSCommentRequestData maps a
 * response that lists replies together with the total reply count.
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 论坛回复
 */

public class BBSComment extends BaseModel implements RefrshModel {

    private User user_info;
    private String created_on;
    private int comment_id;
    private String content;


    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    @Override
    public int get1() {
        return comment_id;
    }

    @Override
    public int get2() {
        return 0;
    }

    /**
     * Unlike BBS.fromCursor, this reads no column besides json.
     */
    public static BBSComment fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Gson gson = new Gson();
        BBSComment comment = gson.fromJson(json, BBSComment.class);
        return comment;
    }

    public static class BBSCommentRequestData {
        public int code;
        public ArrayList<BBSComment> posts_list;
        public int num_replies;
    }


}
