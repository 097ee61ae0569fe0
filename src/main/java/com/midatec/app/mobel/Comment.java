package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 评论 of an article or a game.
 */
public class Comment extends BaseModel implements RefrshModel {
    private int comment_id;
    private User user_info;
    private String content;
    private String pub_time;
    private int pub_mktime;
    private int positive;
    private ArrayList<SecondComment> second_comments;

    public int getComment_id() {
        return comment_id;
    }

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

    public int getPositive() {
        return positive;
    }

    public ArrayList<SecondComment> getSecond_comments() {
        return second_comments;
    }

    /**
     * Pages are asked by comment id (max_id/since_id).
     */
    @Override
    public int get1() {
        return comment_id;
    }

    @Override
    public int get2() {
        return pub_mktime;
    }

    /**
     * Reads only the "json" column, so it also serves the bbscomment and gamecomment rows.
     */
    public static Comment fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, Comment.class);
    }

    public static class SecondComment {
        private String name;
        private String content;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * num is the article's total comment count, not the size of this page.
     */
    public static class CommentRequestData {
        public int num;
        public ArrayList<Comment> comment_list;
    }

    public static class CommentGoodRequestData {
        public boolean success;
        public int positive;
        public String msg;
        public String errors;
    }
}
