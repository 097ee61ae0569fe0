/*
 * Holds one game comment as Gson parses it from server JSON or from a cached row; it has no
 * setters, so its fields change only through parsing.
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

/**
 * 游戏评论
 */
public class GameComment extends BaseModel {
    private int comment_id;
    private String created_on;
    private String user_name;
    private String user_gravatar;
    private String content;

    public int getComment_id() {
        return comment_id;
    }

    public String getCreated_on() {
        return created_on;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_gravatar() {
        return user_gravatar;
    }

    public String getContent() {
        return content;
    }

    /**
     * Reads only the row's "json" column and rebuilds the whole object from it with Gson.
     */
    public static GameComment fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, GameComment.class);
    }
}
