package com.midatec.app.mobel;

import java.util.ArrayList;

/**
 * One part (durl) of a bilibili video: its playable url.
 */
public class Bilibili extends BaseModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public static class BilibiliUrlRequestData {
        public boolean success;
        public String url;
    }

    public static class BilibiliRequestData extends BaseModel {
        public ArrayList<Bilibili> durl;
    }
}
