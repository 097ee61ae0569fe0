/*
 * Holds a game's full detail as parsed by Gson. It has download links and paths, a description,
 * images, gifts and two flag-plus-text pairs, review and gospel. toGame3 turns it into a list
 * entry for code that works with Game3, with the package name supplied by the caller. The nested
 * request classes map a single-game response and a catalog response that groups AllGame entries
 * and Game3 hot lists by platform. AllGame.toGameDownload turns a catalog entry into a download
 * record.
 */
package com.midatec.app.mobel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameDetail extends BaseModel {


    private int qiuhanhua_num;
    private boolean gift;
    /**
     * A boolean here; GameDownload stores obb as an int that fromGame sets to 1 when an OBB link
     * exists.
     */
    private boolean obb;
    private String obb_path;
    private String language;
    private String apk_link;
    private String title_cn;
    private String obb_link;
    private String size;
    /**
     * A String here but an int in Game3, so toGame3 does not copy it.
     */
    private String num_views;
    private String versionName;
    private String icon;
    private String type;
    private String content;
    private String created_on;

    /**
     * Each flag pairs with the text field after it: review with review_content, gospel with
     * gospel_content.
     */
    private boolean review;
    private String review_content;
    private boolean gospel;
    private String gospel_content;

    private List<String> images_list;
    private ArrayList<Gift> gift_list;
    /**
     * Becomes game_id in the Game3 built by toGame3.
     */
    private int id;
    /**
     * Not carried into Game3 by toGame3, which has no APK path field.
     */
    private String apk_path;

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public ArrayList<Gift> getGift_list() {
        return gift_list;
    }

    public void setGift_list(ArrayList<Gift> gift_list) {
        this.gift_list = gift_list;
    }

    public int getQiuhanhua_num() {
        return qiuhanhua_num;
    }

    public void setQiuhanhua_num(int qiuhanhua_num) {
        this.qiuhanhua_num = qiuhanhua_num;
    }


    public List<String> getImages_list() {
        return images_list;
    }

    public void setImages_list(List<String> images_list) {
        this.images_list = images_list;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    public String getNum_views() {
        return num_views;
    }

    public void setNum_views(String num_views) {
        this.num_views = num_views;
    }

    public String getObb_path() {
        return obb_path;
    }

    public void setObb_path(String obb_path) {
        this.obb_path = obb_path;
    }

    public boolean isObb() {
        return obb;
    }

    public void setObb(boolean obb) {
        this.obb = obb;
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

    public String getApk_path() {
        return apk_path;
    }

    public void setApk_path(String apk_path) {
        this.apk_path = apk_path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle_cn() {
        return title_cn;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getReview_content() {
        return review_content;
    }

    public void setReview_content(String review_content) {
        this.review_content = review_content;
    }

    public boolean isReview() {
        return review;
    }

    public void setReview(boolean review) {
        this.review = review;
    }

    public boolean isGospel() {
        return gospel;
    }

    public void setGospel(boolean gospel) {
        this.gospel = gospel;
    }

    public String getGospel_content() {
        return gospel_content;
    }

    public void setGospel_content(String gospel_content) {
        this.gospel_content = gospel_content;
    }


    /**
     * pack comes from the caller because this class has no package field. pub_mktime is set to 0,
     * so get1 on the result returns 0. num_views and hot stay at their defaults, as do all the
     * fields that exist only in the detail: gifts, images, content, review and gospel.
     */
    public Game3 toGame3(String pack) {
        Game3 game3 = new Game3();
        game3.setGame_id(id);
        game3.setIcon(icon);
        game3.setPack(pack);
        game3.setPub_mktime(0);
        game3.setSize(size);
        game3.setType(type);
        game3.setApk_link(apk_link);
        game3.setObb_link(obb_link);
        game3.setObb_path(obb_path);
        game3.setTitle_cn(title_cn);
        game3.setLanguage(language);
        game3.setVersionName(versionName);
        return game3;
    }

    /**
     * Gson target for a single-game response: a code plus the game.
     */
    public static class GameDetailRequestData extends BaseModel {
        public int code;
        public GameDetail game;
    }


    /**
     * Catalog response. result and the gba, nds and psp lists hold AllGame entries, while the hot
     * lists hold full Game3 entries, one list per platform including android.
     */
    public static class GameDetailAllRequestData extends BaseModel {
        public ArrayList<AllGame> result;
        public boolean success;
        public ArrayList<AllGame> gba_list, nds_list, psp_list;
        public ArrayList<Game3> gba_hot_list, nds_hot_list, psp_hot_list, android_hot_list;
    }

    /**
     * The JSON key package is a Java keyword, so SerializedName maps it onto the field pack.
     */
    public class AllGame {
        @SerializedName("package")
        public String pack;
        public String versionName;
        public String name;
        public int id;
        public String image;

        /**
         * finish is passed through unchanged. Links, paths, obb and create_time stay at their
         * defaults, so the record holds only identity and display fields.
         */
        public GameDownload toGameDownload(int finish) {
            GameDownload gameDownload = new GameDownload();
            gameDownload.setPack(pack);
            gameDownload.setVersionName(versionName);
            gameDownload.setId(id);
            gameDownload.setName(name);
            gameDownload.setImage(image);
            gameDownload.setFinish(finish);
            return gameDownload;
        }

    }
}
