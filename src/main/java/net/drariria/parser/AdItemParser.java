/*
 * Parses the adDonateList array into AdItem entries wrapped in an AdListParent, copying the
 * optional tip when present, or returns the msg string. It catches every exception itself,
 * printing the stack trace and returning an empty string. Callers therefore get a String both for
 * a server message and for a failed parse.
 */
package net.drariria.parser;

import java.util.ArrayList;

import net.drariria.model.AdListParent;
import net.drariria.model.AdListParent.AdItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdItemParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) {
        Object result = "";
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (!json.has("msg")) {
                JSONArray array = json.getJSONArray("adDonateList");
                AdListParent adListParent = new AdListParent();
                // The parent is set as the result before the items are read; if any entry fails,
                // the catch block replaces it with an empty string.
                result = (adListParent);
                ArrayList<AdItem> arrayAd = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    AdItem adItem = new AdItem();
                    adItem.setAdId(jsonObj.getString("adId"));
                    adItem.setAdUrl(jsonObj.getString("adUrl"));
                    adItem.setGoUrl(jsonObj.getString("goUrl"));
                    adItem.setAdName(jsonObj.getString("adName"));
                    adItem.setShopName(jsonObj.getString("shopName"));
                    adItem.setProducePrice(jsonObj.getString("producePrice"));
                    adItem.setProduceFavPrice(jsonObj.getString("produceFavPrice"));
                    arrayAd.add(adItem);
                }
                adListParent.setAdList(arrayAd);
                // tip is optional and is read only when the key exists.
                if (json.has("tip")) {
                    String tipStr = json.getString("tip");
                    adListParent.setTip(tipStr);
                }
            } else
                result = json.getString("msg");
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }
}
