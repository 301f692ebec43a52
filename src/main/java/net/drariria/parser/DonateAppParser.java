/*
 * Maps the whole JSON reply onto an AppVo with fastjson, or returns the msg string when the reply
 * carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.AppVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateAppParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        // The org.json parse only tests for msg; the same text is parsed again by fastjson below.
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;
        if (!jsonObject.has("msg")) {
            AppVo dApp = JSON.parseObject(json, AppVo.class);
            return dApp;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
