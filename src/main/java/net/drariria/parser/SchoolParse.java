/*
 * Reduces a school list reply to the school names alone, in array order, or returns the msg text
 * when the reply carries one.
 */
package net.drariria.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同校列表的解析
 */
public class SchoolParse extends BaseParser<Object> {
    @Override
    public Object parseJSON(String json) throws JSONException {
        JSONObject objs = new JSONObject(json);
        // Returned only on the success path; an empty schoolList yields an empty list.
        ArrayList<String> list = new ArrayList<String>();
        String msg = null;

        if (!objs.has("msg")) {
            JSONArray jsoa = objs.getJSONArray("schoolList");
            for (int i = 0; i < jsoa.length(); i++) {

                // Each element must be an object with schoolName, or JSONException ends the parse.
                list.add(jsoa.getJSONObject(i).getString("schoolName"));
            }
            return list;
        } else {
            msg = objs.getString("msg");
            return msg;
        }
    }
}
