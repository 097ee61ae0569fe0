/*
 * Holds one game list entry parsed by Gson. It has download links for the APK and optional OBB
 * data, the package name, version and display fields. fromCursor rebuilds an entry from a database
 * row's json column and takes the view count from a review column when that column is present.
 * Through RefrshModel the entry exposes its publish timestamp and its game id. GameRequestData
 * maps a list response, and GameHanhuaData maps a reply that carries a qiuhanhua_num count, a
 * message and a success flag.
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 游戏
 */

public class Game3 extends BaseModel implements RefrshModel {

    private int num_views;
    private int game_id;
    /**
     * Package name; GameDownload.fromGame uses it to name the saved APK file.
     */
    private String pack;
    private String obb_path;
    private String apk_link;
    private String title_cn;
    /**
     * A non-empty obb_link marks a game with OBB data; GameDownload.fromGame checks it to decide
     * whether to build an OBB path.
     */
    private String obb_link;
    private String versionName;
    private String hot;
    private String type;
    private String language;
    private int pub_mktime;
    private String icon;
    private String size;


    public String getObb_path() {
        return obb_path;
    }

    public void setObb_path(String obb_path) {
        this.obb_path = obb_path;
    }

    public int getNum_views() {
        return num_views;
    }

    public void setNum_views(int num_views) {
        this.num_views = num_views;
    }

    public String getObb_link() {
        return obb_link;
    }

    public void setObb_link(String obb_link) {
        this.obb_link = obb_link;
    }

    public String getApk_link() {
        return apk_link;
    }

    public void setApk_link(String apk_link) {
        this.apk_link = apk_link;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public int getPub_mktime() {
        return pub_mktime;
    }

    public void setPub_mktime(int pub_mktime) {
        this.pub_mktime = pub_mktime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getTitle_cn() {
        return title_cn;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Requires a json column on the current row. When a review column is present its value becomes
     * num_views, while BBS.fromCursor maps the same column to num_replies.
     */
    public static Game3 fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Gson gson = new Gson();
        Game3 game3 = gson.fromJson(json, Game3.class);

        if (cursor.getColumnIndex("review") >= 0) {
            game3.setNum_views(cursor.getInt(cursor.getColumnIndex("review")));
        }


        return game3;
    }

    @Override
    public int get1() {
        return getPub_mktime();
    }

    @Override
    public int get2() {
        return getGame_id();
    }


    public static class GameRequestData {
        public int code;
        public String version;
        public ArrayList<Game3> games_list;
    }


    public class GameHanhuaData {
        public int qiuhanhua_num;
        public String msg;
        public boolean success;
        public String errors;
    }

}
