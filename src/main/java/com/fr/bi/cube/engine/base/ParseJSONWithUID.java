/*
 * Contract for objects that configure themselves from a JSON object and a user id.
 */
package com.fr.bi.cube.engine.base;

import com.fr.json.JSONObject;

public interface ParseJSONWithUID {
    public void parseJSON(JSONObject jo, long uid) throws Exception;
}
