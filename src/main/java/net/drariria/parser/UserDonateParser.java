/*
 * Returns the msg text when the reply has one, otherwise the whole raw reply string; the input is
 * parsed only to test for msg.
 */
package net.drariria.parser;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Vip达人捐与我关心
 */
public class UserDonateParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = json;

        if (jsonObject.has("msg")) {
            msg = jsonObject.getString("msg");
        }
        return msg;
    }

}
