/*
 * Maps a reply onto a HeadImg with fastjson and also stores its file upload id in imgId, which
 * getImgId exposes after parseJSON returns; a msg reply yields the message string.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.HeadImg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:头像解析器
 */
public class HeadImgParser extends BaseParser<Object> {

    String imgId;
    /**
     * Set only by the int constructor; parseJSON does not read it.
     */
    int id;

    public HeadImgParser() {

    }

    public HeadImgParser(int id) {
        super();
        this.id = id;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    @Override
    public Object parseJSON(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String msg = null;
        if (!jsonObject.has("msg")) {
            HeadImg vo = JSON.parseObject(json, HeadImg.class);
            // imgId keeps the id from the latest successful parse; a msg reply leaves any earlier
            // value in place.
            setImgId(vo.getFileUploadId());
            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
