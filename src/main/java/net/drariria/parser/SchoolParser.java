/*
 * Turns a school list reply into School records with fastjson, or returns the msg string when the
 * reply carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.drariria.model.School;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        // Without msg, schoolList is required; a missing key throws JSONException.
        if (!jsonObject.has("msg")) {
            String schoolList = jsonObject.getString("schoolList");
            List<School> schoolListt = JSON.parseArray(schoolList, School.class);
            return schoolListt;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
