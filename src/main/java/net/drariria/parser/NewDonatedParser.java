/*
 * Returns the reply's shareContent text, or its msg text when msg is present; either way the
 * result is a String.
 */
package net.drariria.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDonatedParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        // Without msg, shareContent is required; a missing key throws JSONException.
        if (!jsonObject.has("msg")) {
            String shareContent = jsonObject.getString("shareContent");
            return shareContent;

        } else {
            msg = jsonObject.getString("msg");
        }
        return msg;
    }

}
