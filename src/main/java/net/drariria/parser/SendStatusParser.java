/*
 * Maps the whole reply onto a SendStatus with fastjson, or returns the msg string when the reply
 * carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.SendStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SendStatusParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        // The org.json parse only tests for msg before fastjson maps the text.
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;
        if (!jsonObject.has("msg")) {
            SendStatus vo = JSON.parseObject(json, SendStatus.class);
            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
