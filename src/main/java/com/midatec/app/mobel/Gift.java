/*
 * Gift mirrors one server gift record filled by Gson; GiftRequestData carries a list of them with
 * a success flag and error text, and GiftAnswerRequestData is the answer shape that carries the
 * key.
 */
package com.midatec.app.mobel;

import java.util.ArrayList;

/**
 * 礼包: key stays empty until the user has claimed the gift.
 */
public class Gift extends BaseModel {
    private int gift_id;
    private String subject;
    private String description;
    private int pp;
    private int remain_num;
    private int times;
    private String key;

    public int getGift_id() {
        return gift_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public int getPp() {
        return pp;
    }

    public int getRemain_num() {
        return remain_num;
    }

    public int getTimes() {
        return times;
    }

    public String getKey() {
        return key;
    }

    /**
     * The only setter; every other field keeps the value it was parsed with.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public static class GiftRequestData {
        public boolean success;
        public String errors;
        public ArrayList<Gift> gift_list;
    }

    /**
     * msg holds the redeemed key.
     */
    public static class GiftAnswerRequestData {
        public boolean success;
        public String msg;
        public String errors;
    }
}
