/*
 * Holds the full form of a forum topic from a detail response. It carries every BBS field plus the
 * body text and a head image. toBBS copies the shared fields into a new BBS, so code that takes a
 * BBS can use this topic; content and head_img are not part of that copy. BBSContentRequestData
 * maps the detail response, which wraps one topic with a success flag.
 */
package com.midatec.app.mobel;

import java.util.ArrayList;

public class BBSContent extends BaseModel {

    private String show_type;
    private User user_info;
    private String created_on;
    private String last_reply_on;
    private int last_reply_on_mktime;
    private String content;
    private int num_replies;
    private String head_img;
    private int num_views;
    private String subject;
    private int topic_id;
    private ArrayList<String> pics_list;

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLast_reply_on_mktime() {
        return last_reply_on_mktime;
    }

    public void setLast_reply_on_mktime(int last_reply_on_mktime) {
        this.last_reply_on_mktime = last_reply_on_mktime;
    }

    public String getLast_reply_on() {
        return last_reply_on;
    }

    public void setLast_reply_on(String last_reply_on) {
        this.last_reply_on = last_reply_on;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getNum_views() {
        return num_views;
    }

    public void setNum_views(int num_views) {
        this.num_views = num_views;
    }

    public int getNum_replies() {
        return num_replies;
    }

    public void setNum_replies(int num_replies) {
        this.num_replies = num_replies;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public ArrayList<String> getPics_list() {
        return pics_list;
    }

    public void setPics_list(ArrayList<String> pics_list) {
        this.pics_list = pics_list;
    }

    /**
     * Copies field by field rather than going through JSON. pics_list and user_info are passed as
     * the same references, so a later change to either also shows in the returned BBS. A field
     * added to both classes must also be added here, or the BBS keeps that field's default value.
     */
    public BBS toBBS() {
        BBS bbs = new BBS();
        bbs.setUser_info(user_info);
        bbs.setNum_replies(num_replies);
        bbs.setNum_views(num_views);
        bbs.setPics_list(pics_list);
        bbs.setCreated_on(created_on);
        bbs.setTopic_id(topic_id);
        bbs.setSubject(subject);
        bbs.setLast_reply_on(last_reply_on);
        bbs.setLast_reply_on_mktime(last_reply_on_mktime);
        bbs.setShow_type(show_type);
        return bbs;
    }

    /**
     * Gson target for a topic detail response: a success flag plus the topic itself.
     */
    public class BBSContentRequestData {
        public boolean success;
        public BBSContent topic;
    }


}
