package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 图集: imgs are thumbnail paths; each ends in a 21-character thumbnail suffix.
 */
public class BellePicture extends BaseModel implements RefrshModel {
    private int gallery_id;
    private String title;
    private int add_time;
    private ArrayList<String> imgs;

    public int getGallery_id() {
        return gallery_id;
    }

    public String getTitle() {
        return title;
    }

    public int getAdd_time() {
        return add_time;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    /**
     * Pages are asked by gallery id (max_id/since_id).
     */
    @Override
    public int get1() {
        return gallery_id;
    }

    @Override
    public int get2() {
        return add_time;
    }

    /**
     * Reads only the "json" column.
     */
    public static BellePicture fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, BellePicture.class);
    }

    public static class BellePictureRequestData {
        public ArrayList<BellePicture> data;
    }
}
