/*
 * Turns the circleList field of a topic-list response into an ArrayList of CircleItem through
 * fastjson, or returns the msg string. When built with isUpdate true, it first stores the full
 * response through CircleManager, keyed by the fragment's activity and the current user id.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.drariria.fragment.HomeTabFourFragment;
import net.drariria.manager.CircleManager;
import net.drariria.vo.CircleItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleParser extends BaseParser<Object> {
    private boolean isUpdate;
    private HomeTabFourFragment context;

    public CircleParser(boolean isUpdate, HomeTabFourFragment context) {
        this.isUpdate = isUpdate;
        this.context = context;
    }

    /**
     * This form leaves isUpdate false and context null, so the saving step is skipped.
     */
    public CircleParser() {
    }

    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);

        if (!obj.has("msg")) {
            if (isUpdate) {
                // Saving runs before circleList is read, so the raw response is stored even if
                // that field is missing; it needs a non-null fragment.
                CircleManager.saveSChoolCircl(jsonStr, context.getActivity(), context.engine.getUserId(context.getActivity()));
            }

            String circleListStr = obj.getString("circleList");
            List<CircleItem> baseList = JSON.parseArray(circleListStr, CircleItem.class);
            // The cast assumes the list fastjson returns is an ArrayList.
            result = (ArrayList<CircleItem>) (baseList);
        } else {
            result = obj.getString("msg");
        }
        return result;
    }
}
