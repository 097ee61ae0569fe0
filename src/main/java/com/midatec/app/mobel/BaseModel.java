/*
 * Serializes any subclass instance to JSON through a new Gson.
 */
package com.midatec.app.mobel;

import com.google.gson.Gson;

public class BaseModel {

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
