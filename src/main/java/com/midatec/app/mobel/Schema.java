package com.midatec.app.mobel;

import java.util.ArrayList;

/**
 * 栏目方案: a named colour and the columns it subscribes to.
 */
public class Schema extends BaseModel {
    private String name;
    private String color;
    private ArrayList<String> column_list;
    /**
     * Set by the screen that lays the schemas out; not part of the JSON.
     */
    public transient int wei;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<String> getColumn_list() {
        return column_list;
    }

    public static class SchemaRequestData {
        public ArrayList<Schema> schema;
    }
}
