/*
 * Converts the relativeList array of a related-to-me response into AboutMeItem objects, or returns
 * the msg string when one is present. The fields read from each entry depend on its type string.
 * Types 0 and 1 are replies, to an activity and to a topic, and carry the reply text plus a nested
 * activityInfo or circleInfo with optional pictures and a comment thread. Types 2, 4 and 6 carry a
 * starting user and a short activityInfo; types 3 and 5 carry a starting user and a short
 * circleInfo, and 3 also has a reward amount. Entries of any other type are dropped.
 */
package net.drariria.parser;

import java.util.ArrayList;

import net.drariria.model.AboutMeItem;
import net.drariria.model.AboutMeItem.ActivityInfo;
import net.drariria.model.AboutMeItem.CircleInfo;
import net.drariria.model.AboutMeItem.CommentItem;
import net.drariria.model.AboutMeItem.ImgItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与我相关的，接口返回数据解析
 *
 */
public class AllAboutMeParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        Object result = null;
        JSONObject obj = new JSONObject(jsonStr);
        if (!obj.has("msg")) {
            ArrayList<AboutMeItem> aboutMeItemList = new ArrayList<>();
            // The list becomes the result before it is filled, so the caller gets it populated; an
            // empty relativeList returns an empty list.
            result = aboutMeItemList;

            JSONArray aboutMeJSONArray = obj.getJSONArray("relativeList");

            // Entries keep their array order in the output, with unmatched types skipped.
            for (int i = 0; i < aboutMeJSONArray.length(); i++) {
                JSONObject aboutMeObj = aboutMeJSONArray.getJSONObject(i);

                AboutMeItem aboutMeItem = new AboutMeItem();

                // type must be present; it is compared with string literals, and an entry matching
                // none of the branches below is skipped without error.
                String type = aboutMeObj.getString("type");
                aboutMeItem.setType(type);

                // 评论类：0为活动，1为话题
                if ("0".equals(type) || "1".equals(type)) {
                    // 数据赋值
                    aboutMeItem.setCommentId(aboutMeObj.getString("commentId"));
                    // toUserId marks a reply aimed at a particular user, and only then are the
                    // target's id and name read. The comment author's id and name are read in both
                    // branches, so they are required either way.
                    if (aboutMeObj.has("toUserId")) {
                        aboutMeItem.setToUserId(aboutMeObj.getString("toUserId"));
                        aboutMeItem.setToUserName(aboutMeObj.getString("toUserName"));
                        aboutMeItem.setCommentUserId(aboutMeObj.getString("commentUserId"));
                        aboutMeItem.setCommentUserName(aboutMeObj.getString("commentUserName"));
                    } else {
                        aboutMeItem.setCommentUserId(aboutMeObj.getString("commentUserId"));
                        aboutMeItem.setCommentUserName(aboutMeObj.getString("commentUserName"));
                    }
                    // These keys are required for both reply types; a missing one throws
                    // JSONException and stops the whole parse.
                    aboutMeItem.setComment(aboutMeObj.getString("comment"));
                    aboutMeItem.setModifyTime(aboutMeObj.getString("modifyTime"));
                    aboutMeItem.setHeadImg(aboutMeObj.getString("headImg"));

                    // 与我相关当前是活动被回复
                    if ("0".equals(type)) {
                        // 活动信息
                        JSONObject activityInfo = aboutMeObj.getJSONObject("activityInfo");
                        // For an activity reply the nested activityInfo object is required, and
                        // its id, content, author name and comment count are all read as strings.
                        ActivityInfo activityInfo1 = new ActivityInfo();
                        activityInfo1.setId(activityInfo.getString("id"));
                        activityInfo1.setActivityContent(activityInfo.getString("activityContent"));
                        activityInfo1.setUserName(activityInfo.getString("userName"));
                        activityInfo1.setCommentCount(activityInfo.getString("commentCount"));

                        // 如果有图片的话
                        if (activityInfo.has("imgList")) {
                            // 解析图片列表
                            JSONArray imgListArray = activityInfo.getJSONArray("imgList");
                            // Pictures are optional; when imgList is absent the image list is
                            // never set on this ActivityInfo. Each picture supplies only its id
                            // and thumbnail URL.
                            ArrayList<ImgItem> imgList = new ArrayList<>();
                            for (int j = 0; j < imgListArray.length(); j++) {
                                ImgItem tmpImgItem = new ImgItem();
                                JSONObject tmpImgJSONObject = imgListArray.getJSONObject(j);
                                tmpImgItem.setImgId(tmpImgJSONObject.getString("imgId"));
                                tmpImgItem.setThumbUrl(tmpImgJSONObject.getString("thumbUrl"));
                                imgList.add(tmpImgItem);
                            }
                            activityInfo1.setImgList(imgList);
                        }

                        // 评论列表
                        if (activityInfo.has("commentList")) {
                            // The comment thread is optional too; each comment needs id, author,
                            // text, time and avatar, and gets a target user only when toUserId
                            // exists.
                            JSONArray commentListArray = activityInfo.getJSONArray("commentList");
                            ArrayList<CommentItem> commentList = new ArrayList<>();
                            for (int j = 0; j < commentListArray.length(); j++) {
                                JSONObject tmpArrayJSONObject = commentListArray.getJSONObject(j);
                                CommentItem tmpComment = new CommentItem();
                                tmpComment.setCommentId(tmpArrayJSONObject.getString("commentId"));
                                tmpComment.setCommentUserId(tmpArrayJSONObject.getString("commentUserId"));
                                tmpComment.setCommentUserName(tmpArrayJSONObject.getString("commentUserName"));
                                tmpComment.setComment(tmpArrayJSONObject.getString("comment"));
                                tmpComment.setModifyTime(tmpArrayJSONObject.getString("modifyTime"));
                                tmpComment.setHeadImg(tmpArrayJSONObject.getString("headImg"));

                                if (tmpArrayJSONObject.has("toUserId")) {
                                    tmpComment.setToUserId(tmpArrayJSONObject.getString("toUserId"));
                                    tmpComment.setToUserName(tmpArrayJSONObject.getString("toUserName"));
                                }
                                commentList.add(tmpComment);
                            }
                            activityInfo1.setCommentList(commentList);
                        }
                        // The activity info is attached after both optional lists are filled; the
                        // item itself is added once, at the end of the shared 0/1 branch.
                        aboutMeItem.setActivityInfo(activityInfo1);
                    } else if ("1".equals(type)) {
                        // 话题信息
                        JSONObject circleInfo = aboutMeObj.getJSONObject("circleInfo");
                        // A topic reply mirrors the activity case but reads circleInfo, and also
                        // copies videoInfo as a string when that key exists.
                        CircleInfo circleInfo1 = new CircleInfo();
                        circleInfo1.setId(circleInfo.getString("id"));
                        circleInfo1.setCircleContent(circleInfo.getString("circleContent"));
                        circleInfo1.setUserName(circleInfo.getString("userName"));
                        circleInfo1.setCommentCount(circleInfo.getString("commentCount"));
                        if (circleInfo.has("videoInfo")) {
                            circleInfo1.setVideoInfo(circleInfo.getString("videoInfo"));
                        }

                        // imgList图片列表
                        if (circleInfo.has("imgList")) {
                            // 解析图片列表
                            JSONArray imgListArray = circleInfo.getJSONArray("imgList");
                            // The picture and comment loops below repeat the activity-reply loops
                            // field for field; keep the two in step when changing either.
                            ArrayList<ImgItem> imgList = new ArrayList<>();
                            for (int j = 0; j < imgListArray.length(); j++) {
                                ImgItem tmpImgItem = new ImgItem();
                                JSONObject tmpImgJSONObject = imgListArray.getJSONObject(j);
                                tmpImgItem.setImgId(tmpImgJSONObject.getString("imgId"));
                                tmpImgItem.setThumbUrl(tmpImgJSONObject.getString("thumbUrl"));
                                imgList.add(tmpImgItem);
                            }
                            circleInfo1.setImgList(imgList);
                        }

                        // 评论列表
                        if (circleInfo.has("commentList")) {
                            // Comments here follow the same rule as in the activity case: toUserId
                            // decides whether a target user is copied.
                            JSONArray commentListArray = circleInfo.getJSONArray("commentList");
                            ArrayList<CommentItem> commentList = new ArrayList<>();
                            for (int j = 0; j < commentListArray.length(); j++) {
                                JSONObject tmpArrayJSONObject = commentListArray.getJSONObject(j);
                                CommentItem tmpComment = new CommentItem();
                                tmpComment.setCommentId(tmpArrayJSONObject.getString("commentId"));
                                tmpComment.setCommentUserId(tmpArrayJSONObject.getString("commentUserId"));
                                tmpComment.setCommentUserName(tmpArrayJSONObject.getString("commentUserName"));
                                tmpComment.setComment(tmpArrayJSONObject.getString("comment"));
                                tmpComment.setModifyTime(tmpArrayJSONObject.getString("modifyTime"));
                                tmpComment.setHeadImg(tmpArrayJSONObject.getString("headImg"));

                                if (tmpArrayJSONObject.has("toUserId")) {
                                    tmpComment.setToUserId(tmpArrayJSONObject.getString("toUserId"));
                                    tmpComment.setToUserName(tmpArrayJSONObject.getString("toUserName"));
                                }
                                commentList.add(tmpComment);
                            }
                            circleInfo1.setCommentList(commentList);
                        }
                        aboutMeItem.setCircleInfo(circleInfo1);
                    }
                    // Both reply types reach this single add, so an entry is kept only when every
                    // required key above was present.
                    aboutMeItemList.add(aboutMeItem);
                } else if ("2".equals(type) || "4".equals(type) || "6".equals(type)) {
                    // 数据赋值
                    aboutMeItem.setStartUserId(aboutMeObj.getString("startUserId"));
                    aboutMeItem.setStartUserName(aboutMeObj.getString("startUserName"));
                    aboutMeItem.setModifyTime(aboutMeObj.getString("modifyTime"));
                    aboutMeItem.setHeadImg(aboutMeObj.getString("headImg"));

                    // 活动信息
                    JSONObject activityInfo = aboutMeObj.getJSONObject("activityInfo");
                    // This ActivityInfo gets only the title, owner id and owner name; its other
                    // fields are not set here.
                    ActivityInfo activityInfo1 = new ActivityInfo();
                    activityInfo1.setActivityTitle(activityInfo.getString("activityTitle"));
                    activityInfo1.setUserId(activityInfo.getString("userId"));
                    activityInfo1.setUserName(activityInfo.getString("userName"));

                    aboutMeItem.setActivityInfo(activityInfo1);
                    aboutMeItemList.add(aboutMeItem);
                } else if ("3".equals(type)) {
                    // 数据赋值
                    aboutMeItem.setStartUserId(aboutMeObj.getString("startUserId"));
                    aboutMeItem.setStartUserName(aboutMeObj.getString("startUserName"));

                    aboutMeItem.setModifyTime(aboutMeObj.getString("modifyTime"));
                    aboutMeItem.setHeadImg(aboutMeObj.getString("headImg"));
                    aboutMeItem.setRewardMoney(aboutMeObj.getString("rewardMoney"));
                    // 解析话题发布者circlePublisher
                    JSONObject circlePublisherJSONOnject = aboutMeObj.getJSONObject("circleInfo");
                    // The nested object becomes a CircleInfo for the topic and its publisher; only
                    // content, publisher id and publisher name are copied.
                    CircleInfo circlePublisher = new CircleInfo();
                    circlePublisher.setCircleContent(circlePublisherJSONOnject.getString("circleContent"));
                    circlePublisher.setUserId(circlePublisherJSONOnject.getString("userId"));
                    circlePublisher.setUserName(circlePublisherJSONOnject.getString("userName"));

                    aboutMeItem.setCircleInfo(circlePublisher);
                    aboutMeItemList.add(aboutMeItem);
                } else if ("5".equals(type)) {
                    // 数据赋值
                    aboutMeItem.setStartUserId(aboutMeObj.getString("startUserId"));
                    aboutMeItem.setStartUserName(aboutMeObj.getString("startUserName"));

                    aboutMeItem.setModifyTime(aboutMeObj.getString("modifyTime"));
                    aboutMeItem.setHeadImg(aboutMeObj.getString("headImg"));
                    // 解析话题发布者circlePublisher
                    JSONObject circlePublisherJSONOnject = aboutMeObj.getJSONObject("circleInfo");
                    CircleInfo circlePublisher = new CircleInfo();
                    circlePublisher.setCircleContent(circlePublisherJSONOnject.getString("circleContent"));
                    circlePublisher.setUserId(circlePublisherJSONOnject.getString("userId"));
                    circlePublisher.setUserName(circlePublisherJSONOnject.getString("userName"));

                    aboutMeItem.setCircleInfo(circlePublisher);
                    aboutMeItemList.add(aboutMeItem);
                }
            }
        } else {
            // With msg present no entries are parsed and its text is returned in place of a list.
            result = obj.getString("msg");
        }
        return result;
    }
}
