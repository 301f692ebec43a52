/*
 * Passes the reply text through unchanged with no JSON parsing, turning null into an empty string.
 */
package net.drariria.parser;

import org.json.JSONException;

/**
 * Description:发现列表解析器
 */
public class FindInfoParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String mess) throws JSONException {
        if (mess == null) {
            return "";
        } else {
            return mess;
        }

    }
}
