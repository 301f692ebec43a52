/*
 * Hands the raw response text back unchanged, without parsing or checking it.
 */
package net.drariria.parser;

import org.json.JSONException;

public class ActivityDonateParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        return jsonStr;
    }
}
