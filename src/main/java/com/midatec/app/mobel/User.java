/*
 * A user profile model parsed by Gson from JSON, together with the response shapes that carry it.
 * fromCursor rebuilds a User only from the stored "json" column. In the nested classes,
 * UserRequestData and UserRegistData carry a token, an int user and the full user_info, and Sync
 * nests an Update under check_update. UserAllUserLogin holds the same collection keys as
 * UserAllUser, but as full BBS, Game3, TouTiao and User objects instead of ids.
 */
package com.midatec.app.mobel;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 用户信息
 */
public class User extends BaseModel {
    private int user_check_in; //签到
    private int user_check_in_total; //已经签到是累计
    private int user_pp; // 身价
    private String user_description; //个性签名
    private String user_avatar_url;
    private String user_name;
    private int user_id;

    public int getUser_check_in() {
        return user_check_in;
    }

    public void setUser_check_in(int user_check_in) {
        this.user_check_in = user_check_in;
    }

    public int getUser_check_in_total() {
        return user_check_in_total;
    }

    public void setUser_check_in_total(int user_check_in_total) {
        this.user_check_in_total = user_check_in_total;
    }

    public int getUser_pp() {
        return user_pp;
    }

    public void setUser_pp(int user_pp) {
        this.user_pp = user_pp;
    }

    public String getUser_description() {
        return user_description;
    }

    public void setUser_description(String user_description) {
        this.user_description = user_description;
    }

    public String getUser_avatar_url() {
        return user_avatar_url;
    }

    public void setUser_avatar_url(String user_avatar_url) {
        this.user_avatar_url = user_avatar_url;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Unlike TouTiao.fromCursor, no other column is read, so every value comes from the stored
     * JSON.
     */
    public static User fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor
                .getColumnIndex("json"));
        return new Gson().fromJson(json, User.class);
    }

    /**
     * Update and Sync are inner, not static, classes, so creating one with new needs an enclosing
     * User; the static classes below need none.
     */
    public class Update extends BaseModel {
        private String min_version;
        private String version;
        private String message;
        private String down_link;
        private int code;

        public String getMin_version() {
            return min_version;
        }

        public void setMin_version(String min_version) {
            this.min_version = min_version;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDown_link() {
            return down_link;
        }

        public void setDown_link(String down_link) {
            this.down_link = down_link;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * check_update is read into the Update shape above, and notification_num has the same name and
     * type as in UserRequestData.
     */
    public class Sync extends BaseModel {
        public boolean success;
        public Update check_update;
        public int notification_num;
    }

    /**
     * user holds a bare int while user_info holds the full User, and all_user brings the
     * collections as full objects.
     */
    public static class UserRequestData {
        public boolean success;
        public String msg;
        public String errors;
        public int notification_num;
        public UserAllUserLogin all_user;
        public int user;
        public String token;
        public User user_info;
    }

    public static class UserRegistData {
        public boolean success;
        public String msg;
        public String errors;
        public int user;
        public String token;
        public User user_info;
    }

    /**
     * comment_num shares its name and type with TouTiao's comment_num field.
     */
    public static class UserSendingRequestData {
        public boolean success;
        public String msg;
        public String errors;
        public int comment_num;
    }

    public static class UserUploadRequestData {
        public int state;
        public boolean success;
        public String url;
        public String msg;
        public String errors;
    }

    /**
     * user_check_in, user_check_in_total and user_pp share names and types with User's fields, so
     * they map one to one onto its setters.
     */
    public static class UserSignedRequestData {
        public boolean success;
        public String msg;
        public String errors;
        public int state;
        public int user_check_in;
        public int user_check_in_total;
        public int user_pp;
    }

    /**
     * Same keys as UserAllUserLogin, but the collections hold Integers and the tags Strings, so
     * Gson reads a list of ids for each collection.
     */
    public static class UserAllUser extends BaseModel{
        public ArrayList<Integer> bbs_col; // 论坛收藏 BBS
        public ArrayList<Integer> game_col; // 游戏收藏 Game3
        public ArrayList<String> game_tag;
        public ArrayList<Integer> toutiao_col; // 头条收藏 TouTiao
        public ArrayList<String> toutiao_tag;
        public ArrayList<Integer> toutiao_usersub; // 用户订阅 User
    }

    /**
     * Each collection key here is parsed as a list of full model objects, so the JSON must hold
     * objects, not ids, under these keys.
     */
    public static class UserAllUserLogin extends BaseModel {
        public ArrayList<BBS> bbs_col;
        public ArrayList<Game3> game_col;
        public ArrayList<String> game_tag;
        public ArrayList<TouTiao> toutiao_col;
        public ArrayList<String> toutiao_tag;
        public ArrayList<User> toutiao_usersub;
    }
}
