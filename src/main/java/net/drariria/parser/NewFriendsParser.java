/*
 * Turns a friend request reply into a list of NewFriend records, or returns the msg string when
 * the reply carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.drariria.vo.NewFriend;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        if (!jsonObject.has("msg")) {
            // Without msg, requestList is required; a missing key throws JSONException.
            String requestList = jsonObject.getString("requestList");
            List<NewFriend> vo = JSON.parseArray(requestList, NewFriend.class);
            // The cast succeeds only if fastjson's list is an ArrayList; another List type throws
            // ClassCastException.
            return (ArrayList<NewFriend>) vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }
}
