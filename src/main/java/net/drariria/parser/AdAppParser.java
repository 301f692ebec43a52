/*
 * Returns the msg value when the response has one, and otherwise the whole unparsed response text;
 * text that is not a JSON object throws JSONException.
 */
package net.drariria.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAppParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        String result = jsonStr;
        JSONObject json = new JSONObject(jsonStr);
        if (json.has("msg")) {
            result = json.getString("msg");
        }
        return result;
    }
}
