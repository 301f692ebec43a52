/*
 * Maps the nested userInfo object onto a UserInfo with fastjson, or returns the msg string when
 * the reply carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        if (!jsonObject.has("msg")) {
            // Only the userInfo member is mapped, not the whole reply; a missing key throws
            // JSONException.
            String userinfoJson = jsonObject.getString("userInfo");
            UserInfo vo = JSON.parseObject(userinfoJson, UserInfo.class);
            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
