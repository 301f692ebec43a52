/*
 * Turns an activity-list response into a List of ActivitiesItem, each with its pictures as Pic
 * objects, or returns the server's message text when the response has a msg key. The caller must
 * check the type of the returned Object: a List means data, a String means a server message. Each
 * field is read with getString, so a missing key in any entry throws JSONException and no partial
 * list is returned.
 */
package net.drariria.parser;

import java.util.ArrayList;
import java.util.List;

import net.drariria.model.ActivitiesItem;
import net.drariria.vo.Pic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表解析
 *
 */
public class ActivitiesParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);
        // Only the presence of msg picks the branch, whatever the other keys hold.
        if (!obj.has("msg")) {
            JSONArray arrayList = obj.getJSONArray("activityList");
            List<ActivitiesItem> baseList = new ArrayList<>();
            // result refers to the same list the loop fills, so the caller gets it fully
            // populated; an empty activityList yields an empty list, not null.
            result = (baseList);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject json = arrayList.getJSONObject(i);
                ActivitiesItem act = new ActivitiesItem();
                act.setActivityId(json.getString("activityId"));
                act.setUserId(json.getString("userId"));
                act.setUserName(json.getString("userName"));
                act.setHeadImg(json.getString("headImg"));
                act.setModifyTime(json.getString("modifyTime"));
                act.setActivityTitle(json.getString("activityTitle"));
                act.setActivityContent(json.getString("activityContent"));
                act.setStartTime(json.getString("startTime"));
                act.setFinishTime(json.getString("finishTime"));
                act.setActivityPlace(json.getString("activityPlace"));

                // imgList解析
                JSONArray imgArrayJSONArray = json.getJSONArray("imgList");
                ArrayList<Pic> picImgList = new ArrayList<>();
                for (int j = 0; j < imgArrayJSONArray.length(); j++) {
                    JSONObject picImgListItem = imgArrayJSONArray.getJSONObject(j);
                    Pic pic1 = new Pic();
                    pic1.setOrientUrl(picImgListItem.getString("orientUrl"));
                    picImgList.add(pic1);
                }
                act.setImgList(picImgList);

                baseList.add(act);
            }
        } else {
            result = obj.getString("msg");
        }
        return result;
    }

}
