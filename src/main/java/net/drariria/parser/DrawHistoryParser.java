/*
 * Turns a draw history reply into a list of DrawHistory records, or returns the msg string when
 * present; callers must check which type came back.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import net.drariria.vo.DrawHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawHistoryParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String msg = null;
        if (!jsonObject.has("msg")) {
            // The key is the capitalised "List"; it must exist or getString throws JSONException.
            String List = jsonObject.getString("List");
            List<DrawHistory> draw = JSONArray.parseArray(List, DrawHistory.class);
            return draw;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }
}
