/*
 * Groups a request's Android Context, URL, String parameter map, parser and file in public fields
 * that callers assign directly.
 */
package net.drariria.vo;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

import net.drariria.parser.BaseParser;

public class RequestVo {
	public Context context;
	public String requestUrl;
	public HashMap<String, String> requestDataMap;
	public BaseParser<?> jsonParser;
	public File file;
}
