/*
 * Parses JSON text and returns one string: "msg" when that key is present, otherwise "desInfo".
 */
package net.drariria.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancingDesParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String msg;
		if (!json.has("msg")) {
			// With neither key present, getString throws JSONException to the caller.
			msg = json.getString("desInfo");

		} else {
			msg = json.getString("msg");
		}
		return msg;
	}
}
