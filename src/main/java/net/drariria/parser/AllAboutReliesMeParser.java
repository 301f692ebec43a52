/*
 * Turns the commentList array of a comments-on-my-topics response into AboutMeItem objects, each
 * holding the comment and a CircleInfo for its topic, or returns the msg string when present.
 * There is no type switch: each entry is treated as a topic comment and added. The topic's voice
 * data is kept as raw text, and its pictures carry the original URL as well as the thumbnail.
 */
package net.drariria.parser;

import java.util.ArrayList;

import net.drariria.model.AboutMeItem;
import net.drariria.model.AboutMeItem.CircleInfo;
import net.drariria.model.AboutMeItem.ImgItem;
import net.drariria.model.AboutMeItem.soundInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与我相关的，评论我的列表数据的解析
 *
 */
public class AllAboutReliesMeParser extends BaseParser<Object> {
    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);
        if (!obj.has("msg")) {
            ArrayList<AboutMeItem> aboutMeItemList = new ArrayList<>();
            result = aboutMeItemList;

            // An empty commentList yields an empty list; a missing one throws JSONException.
            JSONArray aboutMeJSONArray = obj.getJSONArray("commentList");

            for (int i = 0; i < aboutMeJSONArray.length(); i++) {
                JSONObject aboutMeObj = aboutMeJSONArray.getJSONObject(i);

                AboutMeItem aboutMeItem = new AboutMeItem();

                // 数据赋值
                aboutMeItem.setCommentId(aboutMeObj.getString("commentId"));
                // toUserId decides whether the comment targets a specific user; the author fields
                // are required in both branches.
                if (aboutMeObj.has("toUserId")) {
                    aboutMeItem.setToUserId(aboutMeObj.getString("toUserId"));
                    aboutMeItem.setToUserName(aboutMeObj.getString("toUserName"));
                    aboutMeItem.setCommentUserId(aboutMeObj.getString("commentUserId"));
                    aboutMeItem.setCommentUserName(aboutMeObj.getString("commentUserName"));
                } else {
                    aboutMeItem.setCommentUserId(aboutMeObj.getString("commentUserId"));
                    aboutMeItem.setCommentUserName(aboutMeObj.getString("commentUserName"));
                }
                aboutMeItem.setComment(aboutMeObj.getString("comment"));
                aboutMeItem.setModifyTime(aboutMeObj.getString("modifyTime"));
                aboutMeItem.setHeadImg(aboutMeObj.getString("headImg"));

                // 话题信息
                JSONObject circleInfo = aboutMeObj.getJSONObject("circleInfo");
                // circleInfo is required for every entry, and here the topic text comes from
                // topicContent rather than circleContent.
                CircleInfo circleInfo1 = new CircleInfo();
                circleInfo1.setId(circleInfo.getString("id"));
                circleInfo1.setTopicContent(circleInfo.getString("topicContent"));
                circleInfo1.setUserName(circleInfo.getString("userName"));
                if (circleInfo.has("videoInfo")) {
                    circleInfo1.setVideoInfo(circleInfo.getString("videoInfo"));
                }
                // 语音解析
                new soundInfo();
                if (circleInfo.has("soundInfo")) {
                    // get returns whatever soundInfo holds and toString turns it into text, so an
                    // object value is stored as its JSON text, unparsed.
                    circleInfo1.setSoundInfostr(circleInfo.get("soundInfo").toString());
                }


                // imgList图片列表
                if (circleInfo.has("imgList")) {
                    // 解析图片列表
                    JSONArray imgListArray = circleInfo.getJSONArray("imgList");
                    // Pictures are optional, but each present picture must have id, thumbnail URL
                    // and original URL.
                    ArrayList<ImgItem> imgList = new ArrayList<>();
                    for (int j = 0; j < imgListArray.length(); j++) {
                        ImgItem tmpImgItem = new ImgItem();
                        JSONObject tmpImgJSONObject = imgListArray.getJSONObject(j);
                        tmpImgItem.setImgId(tmpImgJSONObject.getString("imgId"));
                        tmpImgItem.setThumbUrl(tmpImgJSONObject.getString("thumbUrl"));
                        tmpImgItem.setOrientUrl(tmpImgJSONObject.getString("orientUrl"));
                        imgList.add(tmpImgItem);
                    }
                    circleInfo1.setImgList(imgList);
                }
                aboutMeItem.setCircleInfo(circleInfo1);
                // Every entry is appended, so the output keeps the length and order of
                // commentList.
                aboutMeItemList.add(aboutMeItem);
            }
        } else {
            result = obj.getString("msg");
        }
        return result;
    }
}
