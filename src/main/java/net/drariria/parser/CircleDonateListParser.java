/*
 * Maps the whole response onto a CircleDonateList with fastjson only when ack equals the string
 * "200", and otherwise returns null. A response without ack makes get throw JSONException.
 */
package net.drariria.parser;

import net.drariria.vo.CircleDonateList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDonateListParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject jobj = new JSONObject(jsonStr);
        if (jobj.get("ack").equals("200")) {
            result = com.alibaba.fastjson.JSONObject.parseObject(jsonStr, CircleDonateList.class);
        }
        return result;
    }
}
