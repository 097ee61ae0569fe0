/*
 * Holds one content item from a detail response. It has a title, body text, tags, pictures,
 * optional video arguments and a list of related TouTiao items. toToutiao copies the summary
 * fields into a new TouTiao, so the item can be handled like an entry of that type. Plain getters
 * and setters expose the remaining fields.
 */
package com.midatec.app.mobel;

import java.util.ArrayList;

public class Content extends BaseModel {

    private String title;
    private String show_type;
    private User user_info;
    /**
     * Int publish timestamp, kept alongside the pub_time string.
     */
    private int pub_mktime;
    private String pub_time;
    private String content;
    private int count;
    private int toutiao_id;
    private VideoArg video_arg;
    private int flow_id;
    private String head_img;
    private int comment_num;
    private ArrayList<String> pics;
    /**
     * Related items, each held as a TouTiao.
     */
    private ArrayList<TouTiao> flow_related_list;
    private String tags;

    public VideoArg getVideo_arg() {
        return video_arg;
    }

    public void setVideo_arg(VideoArg video_arg) {
        this.video_arg = video_arg;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public int getFlow_id() {
        return flow_id;
    }

    public void setFlow_id(int flow_id) {
        this.flow_id = flow_id;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }


    public int getToutiao_id() {
        return toutiao_id;
    }

    public void setToutiao_id(int toutiao_id) {
        this.toutiao_id = toutiao_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public int getPub_mktime() {
        return pub_mktime;
    }

    public void setPub_mktime(int pub_mktime) {
        this.pub_mktime = pub_mktime;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public ArrayList<TouTiao> getFlow_related_list() {
        return flow_related_list;
    }

    public void setFlow_related_list(ArrayList<TouTiao> flow_related_list) {
        this.flow_related_list = flow_related_list;
    }


    /**
     * Copies title, both publish times, show type, author, flow id, pictures, video arguments,
     * comment count and count. content, tags, head_img, toutiao_id and flow_related_list are not
     * set on the result.
     */
    public TouTiao toToutiao() {
        TouTiao touTiao = new TouTiao();
        touTiao.setTitle(title);
        touTiao.setPub_mktime(pub_mktime);
        touTiao.setPub_time(pub_time);
        touTiao.setShow_type(show_type);
        touTiao.setUser_info(user_info);
        touTiao.setFlow_id(flow_id);
        touTiao.setPics(pics);
        touTiao.setVideo_arg(video_arg);
        touTiao.setComment_num(comment_num);
        touTiao.setCount(count);

        // The pics list, the user_info object and the video_arg object are the same references
        // held by this Content, so a later edit to any of them also shows in the returned TouTiao.
        return touTiao;
    }


}
