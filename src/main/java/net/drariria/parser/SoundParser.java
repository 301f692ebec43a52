/*
 * Maps the whole reply onto a Sound with fastjson, or returns the msg string when the reply
 * carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.Sound;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        // The org.json parse only tests for msg before fastjson maps the text.
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        if (!jsonObject.has("msg")) {
            Sound vo = JSON.parseObject(json, Sound.class);
            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }
}
