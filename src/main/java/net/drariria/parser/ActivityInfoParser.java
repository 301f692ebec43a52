/*
 * Returns an ActivityInfo bound by fastjson from the activityInfo field, or the msg string when
 * the response carries one; the caller tells them apart by type.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.ActivityInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);
        if (!obj.has("msg")) {
            // Only the activityInfo field is bound; other top-level keys are ignored.
            String appInfoStr = obj.getString("activityInfo");
            result = JSON.parseObject(appInfoStr, ActivityInfo.class);
        } else
            result = obj.getString("msg");
        return result;
    }
}
