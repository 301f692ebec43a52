/*
 * Maps the whole reply onto a User with fastjson, or returns the msg string when the reply carries
 * one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录，注册解析器
 */
public class UserParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        // The org.json parse only tests for msg before fastjson maps the text.
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        if (!jsonObject.has("msg")) {
            User vo = JSON.parseObject(json, User.class);
            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }
}
