/*
 * Common contract for the parsers: turn raw response text into a result object.
 */
package net.drariria.parser;

import org.json.JSONException;

public abstract class BaseParser<T> {

    public abstract T parseJSON(String jsonStr) throws JSONException;
}
