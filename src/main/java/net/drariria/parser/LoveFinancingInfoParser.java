/*
 * Turns JSON text into either a list of LoveFinancingInfo read from "noticeList" or, when a "msg"
 * key exists, that message string, so callers must check the returned type.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.drariria.vo.LoveFinancingInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveFinancingInfoParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException{
		JSONObject json = new JSONObject(jsonStr);
		List<LoveFinancingInfo> LoveFinancingInfoList;
		Object o;
		if(!json.has("msg"))
		{
			String requestListJson = json.getString("noticeList");
			LoveFinancingInfoList = JSON.parseArray(
					requestListJson, LoveFinancingInfo.class);		
			// The cast throws ClassCastException if fastjson returns a List that is not an
			// ArrayList.
			o = (ArrayList<LoveFinancingInfo>)LoveFinancingInfoList;	
		}
		else{
			String msg = json.getString("msg");
			o = msg;
		}
		return o;
	}

}
