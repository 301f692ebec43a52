/*
 * Turns a user list reply into SchoolFellow records, or returns the msg string when the reply
 * carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import net.drariria.vo.SchoolFellow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同校粉丝列表，同校关注列表
 */
public class SchoolFellowParse extends BaseParser<Object> {
    @Override
    public Object parseJSON(String json) throws JSONException {
        JSONObject objs = new JSONObject(json);
        String msg = null;

        if (!objs.has("msg")) {
            // Without msg, userList is required; a missing key throws JSONException.
            String userlist = objs.getString("userList");
            // The cast needs fastjson's list to be an ArrayList; any other List implementation
            // throws ClassCastException.
            ArrayList<SchoolFellow> listfellow = (ArrayList<SchoolFellow>) JSON.parseArray(userlist, SchoolFellow.class);
            return listfellow;
        } else {
            msg = objs.getString("msg");
            return msg;
        }
    }
}
