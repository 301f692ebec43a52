/*
 * Maps the whole reply onto a FileUpload with fastjson, or returns the msg string when the reply
 * carries one.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import net.drariria.vo.FileUpload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:文件上传解析器
 */
public class FileUploadParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {

        // The org.json parse only decides between the msg path and the fastjson mapping below.
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;
        if (!jsonObject.has("msg")) {
            FileUpload vo = JSON.parseObject(json, FileUpload.class);
            return vo;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }
    }

}
