/*
 * Turns a followed-users reply into a list of FollowUserItem records, or returns the msg string
 * when present.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.drariria.model.FollowUserItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        // Without msg, userList is required; a missing key throws JSONException.
        if (!jsonObject.has("msg")) {
            String userList = jsonObject.getString("userList");
            List<FollowUserItem> vo = JSON.parseArray(userList, FollowUserItem.class);
            // The cast succeeds only if fastjson's list is an ArrayList; any other List
            // implementation throws ClassCastException here.
            return (ArrayList<FollowUserItem>) vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
