/*
 * Returns an AppInfo mapped by fastjson from the appInfo field of the response, or the msg string
 * when one is present; the caller tells them apart by type.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);
        if (!obj.has("msg")) {
            String appInfoStr = obj.getString("appInfo");
            result = JSON.parseObject(appInfoStr, AppInfo.class);
        } else
            result = obj.getString("msg");
        return result;
    }
}
