/*
 * Turns a friend conversation reply into a list of Friend records, each tagged with sort letters,
 * or returns the msg string when the reply carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.drariria.utils.CommUtil;
import net.drariria.vo.Friend;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        if (!jsonObject.has("msg")) {
            // Without msg, friendConversationList is required; a missing key throws JSONException.
            String friendConversationList = jsonObject.getString("friendConversationList");
            List<Friend> vo = JSON.parseArray(friendConversationList, Friend.class);
            List<Friend> lists = new ArrayList<Friend>();
            // Each friend gets the value CommUtil.getPingYin returns for its user name as sort
            // letters; friends are copied into the new list in source order.
            for (Friend friend : vo) {
                String sortLetter = CommUtil.getPingYin(friend.getUserName());
                friend.setSortLetters(sortLetter);
                lists.add(friend);
            }
            return lists;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
