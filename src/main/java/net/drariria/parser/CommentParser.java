/*
 * Turns a server reply into either a list of Comment objects or, when the reply carries msg, that
 * message string, so callers must check the returned type.
 */
package net.drariria.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.drariria.vo.Comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:评论列表解析器
 */
public class CommentParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String msg = null;

        // A msg key marks an error reply; otherwise commentList is required and getString throws
        // JSONException without it.
        if (!jsonObject.has("msg")) {
            String commentList = jsonObject.getString("commentList");
            List<Comment> commentlist1 = JSON.parseArray(commentList, Comment.class);
            return commentlist1;
        } else {
            msg = jsonObject.getString("msg");
            return msg;
        }

    }
}
