/*
 * Maps the whole response text onto an App with fastjson, not a nested field; when a msg key is
 * present, that message string is returned instead.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.App;

import org.json.JSONException;
import org.json.JSONObject;

public class AppParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);
        if (!obj.has("msg"))
            result = JSON.parseObject(jsonStr, App.class);
        else
            result = obj.getString("msg");
        return result;
    }
}
