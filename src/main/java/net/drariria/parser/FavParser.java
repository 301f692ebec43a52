/*
 * Turns a favourites reply into a list of Fav records, or returns the msg string when present;
 * callers must check which type came back.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.drariria.vo.Fav;

import org.json.JSONException;
import org.json.JSONObject;

public class FavParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        // Without msg, favList is required; a missing key throws JSONException.
        if (!jsonObject.has("msg")) {
            String favList = jsonObject.getString("favList");
            List<Fav> favListf = JSON.parseArray(favList, Fav.class);
            return favListf;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }
}
