/*
 * A feed item model that Gson fills from JSON, either as an element of TouTiaoRequestData's
 * flows_list or one row at a time through fromCursor. fromCursor parses the stored "json" column,
 * then lets the optional "comment_num" and "review" columns override comment_num and count. A
 * default Gson is used, so JSON keys must match the field names exactly, such as "pub_mktime" and
 * "flow_id".
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 头条flow
 */
public class TouTiao extends BaseModel implements RefrshModel {
    private String title; // 标题
    private int pub_mktime;
    private String pub_time;
    private String show_type;
    private User user_info;
    private int flow_id;
    private ArrayList<String> pics;
    private VideoArg video_arg;
    private int comment_num;
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPub_mktime() {
        return pub_mktime;
    }

    public void setPub_mktime(int pub_mktime) {
        this.pub_mktime = pub_mktime;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public int getFlow_id() {
        return flow_id;
    }

    public void setFlow_id(int flow_id) {
        this.flow_id = flow_id;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public VideoArg getVideo_arg() {
        return video_arg;
    }

    public void setVideo_arg(VideoArg video_arg) {
        this.video_arg = video_arg;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static TouTiao fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor
                .getColumnIndex("json"));
        TouTiao touTiao = new Gson().fromJson(json, TouTiao.class);
        // getColumnIndex gives -1 when the query did not select the column, so the value parsed
        // from the JSON stays; if the row has comment_num 7, the result holds 7 whatever the JSON
        // said.
        if (cursor.getColumnIndex("comment_num") >= 0) {
            touTiao.setComment_num(cursor.getInt(cursor
                    .getColumnIndex("comment_num")));
        }
        // The "review" column fills count, not a field of the same name.
        if (cursor.getColumnIndex("review") >= 0) {
            touTiao.setCount(cursor.getInt(cursor
                    .getColumnIndex("review")));
        }
        return touTiao;
    }

    /**
     * Returns the publish time pub_mktime for RefrshModel.
     */
    @Override
    public int get1() {
        return pub_mktime;
    }

    /**
     * Returns flow_id for RefrshModel.
     */
    @Override
    public int get2() {
        return flow_id;
    }


    /**
     * Whole-response shape for Gson: each element of flows_list is parsed as a TouTiao under the
     * same field-name rules.
     */
    public static class TouTiaoRequestData {
        public int code;
        public ArrayList<TouTiao> flows_list;
    }
}
