/*
 * Builds a List of Activity objects from the activityList array, each with its pictures as Pic
 * objects, or returns the msg string when the response has one. Each entry supplies only id,
 * modify time, title and content. Any missing key, including imgList, throws JSONException.
 */
package net.drariria.parser;

import java.util.ArrayList;
import java.util.List;

import net.drariria.vo.Activity;
import net.drariria.vo.Pic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object demList = null;
        JSONObject jsonObj = new JSONObject(jsonStr);
        if (!jsonObj.has("msg")) {

            JSONArray arrayList = jsonObj.getJSONArray("activityList");
            List<Activity> baseList = new ArrayList<>();
            // demList refers to the list being filled, so the caller receives every appended
            // Activity; zero entries give an empty list.
            demList = baseList;
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject json = arrayList.getJSONObject(i);
                Activity activity = new Activity();
                activity.setId(json.getString("id"));
                activity.setModifyTime(json.getString("modifyTime"));
                activity.setActivityContent(json.getString("activityContent"));
                activity.setActivityTitle(json.getString("activityTitle"));

                // imgList解析
                JSONArray imgArrayJSONArray = json.getJSONArray("imgList");
                ArrayList<Pic> picImgList = new ArrayList<>();
                for (int j = 0; j < imgArrayJSONArray.length(); j++) {
                    JSONObject picImgListItem = imgArrayJSONArray.getJSONObject(j);
                    Pic pic1 = new Pic();
                    pic1.setOrientUrl(picImgListItem.getString("orientUrl"));
                    picImgList.add(pic1);
                }
                activity.setPics(picImgList);

                baseList.add(activity);
            }
        } else {
            demList = jsonObj.getString("msg");
        }
        return demList;
    }
}
