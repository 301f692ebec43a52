/*
 * Sends requests to one fixed HTTP API base path and turns successful responses into objects
 * through the request's own JSON parser; it also checks connectivity and logs POST parameters as a
 * query string. post and get each create a new DefaultHttpClient and run the call synchronously on
 * the calling thread. They return the parsed object only when the status is 200 and parsing
 * succeeds, and null on every other outcome. post adds device and app fields to the request map,
 * logs it, then encodes it as multipart form data.
 */
package net.drariria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import net.drariria.MyApplication;
import net.drariria.vo.RequestVo;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class NetUtil {
	private static final String TAG = NetUtil.class.getSimpleName();
	
	/**
	 * 处理http post请求
	 * @param params
	 * @return
	 */
	public static Object post(RequestVo params) {
		HttpClient httpClient = new DefaultHttpClient();
		String url = "http://api.service.example:8081/school/1.2/" + params.requestUrl;
		HttpPost httpPost = new HttpPost(url);
		// 设置Http超时时间
		HttpParams httpParams = new BasicHttpParams();
		// Connection timeout is 10 s and socket read timeout 8 s, set on this request's params
		// rather than on the client.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 8000);
		httpPost.setParams(httpParams);
		try {
			// With a null requestDataMap no entity is attached, so the extra fields and the file
			// are skipped and the POST body is empty.
			if (params.requestDataMap != null) {
				HashMap<String, String> paramsMap = params.requestDataMap;

				// These entries are written into the caller's own map, replacing any same-named
				// keys.
				paramsMap.put("phoneType", Build.MODEL);
				paramsMap.put("isTest", String.valueOf(1));

				paramsMap.put("useType", String.valueOf(1));
				paramsMap.put("channelInt", String.valueOf(100009));//渠道号
				paramsMap.put("channel", "360手机助手");//渠道名称
				paramsMap.put("lan", MyApplication.latitude);
				paramsMap.put("lon", MyApplication.lontitude);
				paramsMap.put("IMSI", MyApplication.imei);// 串号
				paramsMap.put("networkType", MyApplication.networkState);
				
				// Logging happens before empty entries are filtered, so the logged URL can show
				// pairs that are not sent.
				logTestUrl(url,paramsMap);
				
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				Set<Entry<String, String>> set = paramsMap.entrySet();
				for (Entry<String, String> entry : set) {
					// Entries failing Utils.isNotEmpty on key or value are logged instead of sent.
					if (Utils.isNotEmpty(entry.getKey())
							&& Utils.isNotEmpty(entry.getValue())) {
						StringBody sb = new StringBody(entry.getValue(),
								Charset.forName("UTF-8"));
						entity.addPart(entry.getKey(), sb);
					} else{
						Log.e("NetUtil.post", entry.getKey()+";"+entry.getValue());
					}
				}

				// The file is sent as part fileItem only if it exists on disk; otherwise it is
				// skipped without a log.
				if(params.file!=null&&params.file.exists()){
					FileBody fb = new FileBody(params.file);
					entity.addPart("fileItem", fb);
				}

				httpPost.setEntity(entity);
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			Object jsonResult = null;
			// Non-200 responses are never read and fall through to return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 得到应答的json字符串
				String pResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				Log.i(TAG, pResult);
				// 解析json串
				try {
					jsonResult = params.jsonParser.parseJSON(pResult);
					return jsonResult;
				} catch (JSONException e) {
					// A parse failure also ends in null, so callers cannot tell it apart from a
					// network error.
					Log.e(TAG, e.getLocalizedMessage(),e);
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getLocalizedMessage(),e);
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage(),e);
		}
		
		return null;
	}
	
	/**
	 * 处理http get请求
	 * @param params
	 * @return
	 */
	public static Object get(RequestVo params) {
		HttpClient httpClient = new DefaultHttpClient();
		// Same base path as post, but with no timeouts and no added fields.
		HttpGet httpGet = new HttpGet("http://api.service.example:8081/school/1.2/" + params.requestUrl);
		HttpResponse response;		
		try {
			response = httpClient.execute(httpGet);
			Object jsonResult = null;
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.i(TAG, result);
				
				try {
					jsonResult = params.jsonParser.parseJSON(result);
					return jsonResult;
				} catch (JSONException e) {
					Log.e(TAG, e.getLocalizedMessage(),e);
				}
			}
		} catch (ClientProtocolException e) {
			// Transport failures are only printed to stderr, not logged under TAG, before null is
			// returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetwork(Context context) {
		boolean hasNet = false;
		// A null context reports no network instead of throwing.
		if (context != null) {
			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo workinfo = con.getActiveNetworkInfo();
			// getActiveNetworkInfo can return null when nothing is active, so both checks are
			// needed.
			if (workinfo != null && workinfo.isAvailable()) {
				hasNet=true;
			}
		}
		return hasNet;
	}
	public static void logTestUrl(String url,HashMap<String, String> params){
		StringBuilder strB = new StringBuilder();
		// A URL that already has a query is extended with &, e.g. a/b?x=1 with {k=v} logs
		// a/b?x=1&k=v.
		if(url.indexOf('?')!=-1){
			strB.append(url+"&");
		}else{
			strB.append(url+"?");
		}
		
		createLinkString(strB, params);
		
		Log.i(TAG,  strB.toString());
	}
	public static StringBuilder createLinkString(StringBuilder prestr,HashMap<String, String> params) {
		if(params!=null){
			List<String> keys = new ArrayList<String>(params.keySet());
			// Sorting gives a stable order whatever the HashMap order, e.g. {b=2,a=1} appends
			// a=1&b=2.
			Collections.sort(keys);

			// len goes from 0 to 1 once, so & precedes every pair but the first.
			int len = 0;
			for (String key : keys) {
				String value = params.get(key);
				if (len > 0) {
					prestr.append("&");
				} else
					len++;
				// Values are appended unencoded, and a null value appears as the text null.
				prestr.append(key).append("=").append(value);
			}

			return prestr;
		}
		// A null map returns null rather than prestr, leaving the builder unchanged.
		return null;
	}
}
