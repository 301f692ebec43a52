/*
 * Wraps a user image reply in a Userimg_vo holding the List array mapped to UserImg records by
 * fastjson, the SysTime string and an optional backGroupImg. A reply carrying msg returns that
 * message string instead.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.drariria.vo.UserImg;
import net.drariria.vo.Userimg_vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:用户头像解析器
 */
public class UserImgParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        if (!jsonObject.has("msg")) {
            String s = jsonObject.getString("List");
            List<UserImg> vo = JSON.parseArray(s, UserImg.class);
            // SysTime is required alongside List; either one missing throws JSONException.
            String sysTime = jsonObject.getString("SysTime");
            Userimg_vo localUserImg_vo = new Userimg_vo();
            localUserImg_vo.setSysTime(sysTime);
            localUserImg_vo.setList(vo);
            // backGroupImg is optional, so has guards the read; when it is absent the setter is
            // never called.
            if (jsonObject.has("backGroupImg")) {
                localUserImg_vo.setBackGroupImg(jsonObject.getString("backGroupImg"));
            }
            return localUserImg_vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }

    }

}
