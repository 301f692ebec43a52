/*
 * Reads a server reply into a Common holding its ack value, or returns the msg text when one is
 * present.
 */
package net.drariria.parser;

import net.drariria.vo.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用解析器
 */
public class CommonParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;
        Common c = new Common();

        // Without msg, ack is required and getString throws JSONException if it is missing.
        if (!jsonObject.has("msg")) {
            msg = jsonObject.getString("ack");
            c.setAck(msg);
            return c;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }
}
