/*
 * Turns a user search reply into a list of SearchUser records, or returns the msg string when the
 * reply carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.drariria.vo.SearchUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:搜索用户解析器
 */
public class SearchUserParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        // Without msg, userList is required; a missing key throws JSONException.
        if (!jsonObject.has("msg")) {
            String userList = jsonObject.getString("userList");
            List<SearchUser> vo = JSON.parseArray(userList, SearchUser.class);
            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
