/*
 * Returns the msg string when the reply has one, otherwise the parsed org.json JSONObject itself
 * for the caller to read.
 */
package net.drariria.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        if (jsonObject.has("msg")) {
            String msg = jsonObject.getString("msg");
            return msg;
        }
        return jsonObject;
    }

}
