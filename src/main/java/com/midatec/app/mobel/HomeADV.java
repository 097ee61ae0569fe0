/*
 * Holds one home-page banner item that points at a game by id and package, with its image and
 * title. HomeRequestData maps the home response, which carries these banners, new and hot Game3
 * lists, and hot tag strings.
 */
package com.midatec.app.mobel;

import java.util.ArrayList;

public class HomeADV extends BaseModel {
    /**
     * Package-private fields, unlike the private fields of the other models.
     */
    String image;
    int game_id;
    String pack;
    String title_cn;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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


    public static class HomeRequestData {
        public int code;
        public String version;
        public ArrayList<HomeADV> foucs_list;
        public ArrayList<Game3> new_games_list;
        public ArrayList<Game3> hot_games_list;
        public ArrayList<String> hot_tags_list;
    }

}
