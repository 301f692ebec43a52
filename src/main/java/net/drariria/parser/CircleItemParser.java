/*
 * Returns a CircleItem bound by fastjson from the circleInfo field, or the msg string when the
 * response has one; a missing circleInfo throws JSONException.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.CircleItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleItemParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);
        if (!obj.has("msg")) {
            String circleInfoStr = obj.getString("circleInfo");
            result = JSON.parseObject(circleInfoStr, CircleItem.class);
        } else {
            result = obj.getString("msg");
        }
        return result;
    }

}
