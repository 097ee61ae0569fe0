/*
 * Holds one chat line, set once in the constructor and read through getters. SleepRequestData is a
 * plain holder for the server's reply (a success flag, errors, title, text, file and avatar_url),
 * with public fields and no logic.
 */
package com.midatec.app.mobel;

/**
 * One line of the sleep chat: state 1 is the user's, 2 the other side's.
 */
public class Sleep extends BaseModel {
    private int state;
    private String who;
    private String msg;
    private String mp3;
    private String image;

    public Sleep(int state, String who, String msg, String mp3, String image) {
        this.state = state;
        this.who = who;
        this.msg = msg;
        this.mp3 = mp3;
        this.image = image;
    }

    public int getState() {
        return state;
    }

    public String getWho() {
        return who;
    }

    public String getMsg() {
        return msg;
    }

    public String getMp3() {
        return mp3;
    }

    public String getImage() {
        return image;
    }

    /**
     * Whatever parses the reply writes these fields directly; nothing in this class turns a reply
     * into a Sleep line.
     */
    public static class SleepRequestData {
        public boolean success;
        public String errors;
        public String title;
        public String text;
        public String file;
        public String avatar_url;
    }
}
