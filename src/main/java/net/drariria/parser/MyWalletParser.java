/*
 * Builds a MyWalletItem from a wallet reply: four summary values read as strings from the top
 * level, plus a list of MyWallet records copied field by field from resultList. A reply carrying
 * msg returns that message string instead. Every field is read by name through org.json, so each
 * key must be present or getString throws JSONException and the whole parse fails.
 */
package net.drariria.parser;

import java.util.ArrayList;

import net.drariria.model.MyWallet;
import net.drariria.model.MyWalletItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 我的钱包解析器
 */
public class MyWalletParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;
        if (!jsonObject.has("msg")) {
            MyWalletItem vo = new MyWalletItem();
            // Amounts and counts stay strings here; no numeric conversion happens in this parser.
            String totalIncome = jsonObject.getString("totalIncome");
            String donateIncome = jsonObject.getString("donateIncome");
            String remainIncome = jsonObject.getString("remainIncome");
            String inOutCount = jsonObject.getString("inOutCount");
            vo.setTotalIncome(totalIncome);
            vo.setDonateIncome(donateIncome);
            vo.setRemainIncome(remainIncome);
            vo.setInOutCount(inOutCount);

            // resultList must be a JSON array; a missing key or another value type throws
            // JSONException.
            JSONArray array = jsonObject.getJSONArray("resultList");
            ArrayList<MyWallet> walletArray = new ArrayList<MyWallet>();
            // Records keep the array's order; an empty resultList gives an empty, non-null list.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Each of the nine fields is required on every element; one missing key aborts the
                // parse.
                MyWallet wallet = new MyWallet();
                wallet.setModifyTime(obj.getString("modifyTime"));
                wallet.setHeadImg(obj.getString("headImg"));
                wallet.setRewardsUserId(obj.getString("rewardsUserId"));
                wallet.setRewardsUserName(obj.getString("rewardsUserName"));
                wallet.setOrientHeadImg(obj.getString("orientHeadImg"));
                wallet.setRewardsedUserId(obj.getString("rewardsedUserId"));
                wallet.setRewardsedUserName(obj.getString("rewardsedUserName"));
                wallet.setRewardMoney(obj.getString("rewardMoney"));
                wallet.setTotalRewardMoney(obj.getString("totalRewardMoney"));
                walletArray.add(wallet);
            }
            vo.setResultList(walletArray);

            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
