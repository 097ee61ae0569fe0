/*
 * Describes the forum layout as Gson maps it: categories hold forums, and each forum holds its
 * post types. BBSSchemaRequestData wraps the list for the response.
 */
package com.midatec.app.mobel;

import java.util.ArrayList;

public class BBSSchema extends BaseModel {

    public String category_name;
    public ArrayList<BBSForum> forum_list;

    public static class BBSSchemaRequestData extends BaseModel {
        public boolean success;
        public ArrayList<BBSSchema> result;
    }

    /**
     * Each forum carries its post and topic counts.
     */
    public class BBSForum extends BaseModel {
        public int num_posts;
        public int forum_id;
        public String forum_name;
        public int num_topics;
        public ArrayList<BBSType> type_list;
    }

    public class BBSType extends BaseModel {
        public int type_id;
        public String type_name;
    }

}
