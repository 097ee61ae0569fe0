/*
 * Holds one entry of the downloaded-games list. It has identity, version, icon, APK and OBB links
 * and local paths, a finish status and a creation time. Records come from three places: fromCursor
 * reads a stored row, fromGame and fromGame3 build a new record from a Game3, and fromRom builds
 * one for a ROM file found on the SD card. The local paths are built by prefixing
 * DataConest.SDPATH.
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;
import com.midatec.app.data.DataConest;
import com.midatec.app.util.StringUtils;

/**
 * 下载的游戏
 */

public class GameDownload extends BaseModel {
    private String versionName;

    /**
     * Seconds since the epoch, from System.currentTimeMillis() / 1000 cast to int.
     */
    private int create_time;
    private String image;
    private String name;
    private int id;
    private String apk_path;
    private String obb_path;
    private String apk_link;
    private String obb_link;
    private String pack;
    /**
     * Status code: fromRom uses 6, and other values come from callers or from the cursor's finish
     * column.
     */
    private int finish;

    /**
     * Set to 1 by fromGame when the game has an OBB link, otherwise 0.
     */
    private int obb;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getObb() {
        return obb;
    }

    public void setObb(int obb) {
        this.obb = obb;
    }

    public String getApk_path() {
        return apk_path;
    }

    public void setApk_path(String apk_path) {
        this.apk_path = apk_path;
    }

    public String getObb_path() {
        return obb_path;
    }

    public void setObb_path(String obb_path) {
        this.obb_path = obb_path;
    }

    public String getApk_link() {
        return apk_link;
    }

    public void setApk_link(String apk_link) {
        this.apk_link = apk_link;
    }

    public String getObb_link() {
        return obb_link;
    }

    public void setObb_link(String obb_link) {
        this.obb_link = obb_link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }


    /**
     * Needs json, finish and version columns on the current row. The finish and version columns
     * override whatever the JSON held, so the table columns decide status and version.
     */
    public static GameDownload fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Gson gson = new Gson();
        GameDownload gameDownload = gson.fromJson(json, GameDownload.class);
        gameDownload.setFinish(cursor.getInt(cursor.getColumnIndex("finish")));
        gameDownload.setVersionName(cursor.getString(cursor.getColumnIndex("version")));
        return gameDownload;
    }

    public static GameDownload fromGame(Game3 game, int finish) {
        GameDownload gameDownload = new GameDownload();
        gameDownload.setId(game.getGame_id());
        gameDownload.setPack(game.getPack());
        gameDownload.setName(game.getTitle_cn());
        gameDownload.setObb(0);
        // Builds an OBB path only when a link exists; otherwise obb_path stays null. The path is
        // SDPATH joined directly to the game's relative obb_path.
        if (!StringUtils.isEmpty(game.getObb_link())) {
            gameDownload.setObb(1);
            gameDownload.setObb_path(DataConest.SDPATH + game.getObb_path());
        }
        gameDownload.setApk_link(game.getApk_link());
        gameDownload.setObb_link(game.getObb_link());
        // For example, pack com.example.game gives SDPATH + APKPATH +
        // "pujia_com.example.game.apk".
        gameDownload.setApk_path(DataConest.SDPATH + DataConest.APKPATH + "pujia_" + game.getPack() + ".apk");
        gameDownload.setImage(game.getIcon());
        gameDownload.setFinish(finish);
        // creation time in seconds
        gameDownload.setCreate_time((int) (System.currentTimeMillis() / 1000));
        return gameDownload;
    }

    /**
     * Like fromGame, and keeps the game's platform (GBA, NDS, PSP or ANDROID) in versionName.
     */
    public static GameDownload fromGame3(Game3 game, int finish) {
        // fromGame leaves versionName null, so it is filled in here from the game.
        GameDownload gameDownload = fromGame(game, finish);
        gameDownload.setVersionName(game.getVersionName());
        return gameDownload;
    }

    /**
     * Makes the record of a ROM file found on the SD card: pack holds the game code, versionName
     * the platform, and finish is 6 (on the card).
     */
    public static GameDownload fromRom(String path, String name, String code, String version) {
        GameDownload gameDownload = new GameDownload();
        gameDownload.setApk_path(path);
        gameDownload.setName(name);
        gameDownload.setPack(code);
        gameDownload.setVersionName(version);
        gameDownload.setFinish(6);
        gameDownload.setCreate_time((int) (System.currentTimeMillis() / 1000));
        return gameDownload;
    }

}
