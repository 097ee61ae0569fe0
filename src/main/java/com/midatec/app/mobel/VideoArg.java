package com.midatec.app.mobel;

/**
 * 视频参数: cid is the video's id (and its danmaku id), so an item with a non-empty cid is a video.
 */
public class VideoArg extends BaseModel {
    private String cid;
    private String cover;
    private String duration;

    public String getCid() {
        return cid;
    }

    public String getCover() {
        return cover;
    }

    public String getDuration() {
        return duration;
    }
}
