/*
 * Builds a TodayDynamic from a feed reply: a top-level list of ad items, plus DynamicItem entries
 * whose extra fields depend on each entry's string type code. A reply carrying msg returns that
 * message string instead. As a side effect, the last entry's modifyTime is written into the static
 * HomeTabOneFragment.recentTime, so parsing also changes state read outside this class. Every key
 * read with getString or getJSONArray is required, and one missing key throws JSONException and
 * aborts the whole parse.
 */
package net.drariria.parser;

import java.util.ArrayList;

import net.drariria.fragment.HomeTabOneFragment;
import net.drariria.model.DynamicItem;
import net.drariria.model.TodayDynamic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayDynamicParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;
        if (!jsonObject.has("msg")) {
            TodayDynamic vo = new TodayDynamic();

            // adList must be present even when empty; each entry supplies adUrl and goUrl.
            JSONArray array = jsonObject.getJSONArray("adList");
            ArrayList<TodayDynamic.AdItem> itemArray = new ArrayList<TodayDynamic.AdItem>();
            for (int i = 0; i < array.length(); i++) {
                TodayDynamic.AdItem adItem = new TodayDynamic.AdItem();
                JSONObject obj = array.getJSONObject(i);
                adItem.setAdUrl(obj.getString("adUrl"));
                adItem.setGoUrl(obj.getString("goUrl"));
                itemArray.add(adItem);
            }
            vo.setAdList(itemArray);

            // Entries keep resultList's order, and every entry needs the seven common fields read
            // below.
            JSONArray resultArray = jsonObject.getJSONArray("resultList");
            ArrayList<DynamicItem> dynamicArray = new ArrayList<DynamicItem>();
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = resultArray.getJSONObject(i);
                // The type read here chooses the branches below; the same value is also stored on
                // the item.
                String type = obj.getString("type");

                DynamicItem dynamicItem = new DynamicItem();
                dynamicItem.setHeadImg(obj.getString("headImg"));
                dynamicItem.setOrientHeadImg(obj.getString("orientHeadImg"));
                dynamicItem.setRewardsedUserId(obj.getString("rewardsedUserId"));
                dynamicItem.setRewardsedUserName(obj.getString("rewardsedUserName"));
                dynamicItem.setRewardMoney(obj.getString("rewardMoney"));
                dynamicItem.setModifyTime(obj.getString("modifyTime"));
                dynamicItem.setType(obj.getString("type"));

                // Types 1 and 3 carry the rewarding user's id and name plus their own adList of
                // adImg and adUrl pairs.
                if ("1".equals(type) || "3".equals(type)) {
                    dynamicItem.setRewardsUserId(obj.getString("rewardsUserId"));
                    dynamicItem.setRewardsUserName(obj.getString("rewardsUserName"));
                    JSONArray adJsonArray = obj.getJSONArray("adList");
                    ArrayList<DynamicItem.AdItem> adArray = new ArrayList<DynamicItem.AdItem>();
                    for (int j = 0; j < adJsonArray.length(); j++) {
                        DynamicItem.AdItem adItem = new DynamicItem.AdItem();
                        JSONObject adObj = adJsonArray.getJSONObject(j);
                        adItem.setAdImg(adObj.getString("adImg"));
                        adItem.setAdUrl(adObj.getString("adUrl"));
                        adArray.add(adItem);
                    }
                    dynamicItem.setAdList(adArray);
                }

                // Types 0 and 2 carry the rewarding user plus an appdownloadList. The two checks
                // never overlap, so at most one list is filled; type 4 or any other code fills
                // neither list nor the rewarding user fields.
                if ("0".equals(type) || "2".equals(type)) {
                    dynamicItem.setRewardsUserId(obj.getString("rewardsUserId"));
                    dynamicItem.setRewardsUserName(obj.getString("rewardsUserName"));

                    JSONArray adJsonArray = obj.getJSONArray("appdownloadList");
                    ArrayList<DynamicItem.AppItem> adArray = new ArrayList<DynamicItem.AppItem>();
                    for (int j = 0; j < adJsonArray.length(); j++) {
                        DynamicItem.AppItem appItem = new DynamicItem.AppItem();
                        JSONObject adObj = adJsonArray.getJSONObject(j);
                        appItem.setAppName(adObj.getString("appName"));
                        appItem.setAppLogo(adObj.getString("appLogo"));
                        appItem.setAppPlatform(adObj.getString("appPlatform"));
                        adArray.add(appItem);
                    }
                    dynamicItem.setAppList(adArray);
                }

                // Types 0, 1 and 4 read activityId and activityName; types 2 and 3 put circleId
                // into activityId and set no name. For example, type "3" takes adList and
                // circleId, while type "0" takes appdownloadList, activityId and activityName.
                if ("0".equals(type) || "1".equals(type) || "4".equals(type)) {
                    dynamicItem.setActivityId(obj.getString("activityId"));
                    dynamicItem.setActivityName(obj.getString("activityName"));
                } else if ("2".equals(type) || "3".equals(type)) {
                    dynamicItem.setActivityId(obj.getString("circleId"));
                }

                // Only the final entry updates recentTime; an empty resultList, or a failure on an
                // earlier entry, leaves the static value unchanged.
                if (i == resultArray.length() - 1) {
                    HomeTabOneFragment.recentTime = obj.getString("modifyTime");
                }
                dynamicArray.add(dynamicItem);
            }

            vo.setResultList(dynamicArray);
            return vo;

        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
