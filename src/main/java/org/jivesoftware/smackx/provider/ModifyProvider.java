/*
 * Turns the children of a "query" element into a ModifyPacket of counters and descriptions,
 * reading pull-parser events one at a time. Each known start tag has its text read and passed to
 * the matching setter; most values are parsed as integers and two are kept as strings. Parsing
 * stops at the end tag named "query".
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ModifyProvider implements IQProvider {

	/**
	 * Expects the parser to sit inside the "query" element. The loop pulls events until that
	 * element closes, so the parser is left on its end tag.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ModifyPacket modify = new ModifyPacket();
        boolean done = false;
        while (!done) {
            // Each pass moves forward one event. Text and other events match neither branch and
            // are skipped.
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
	            // Tag names must match exactly, including case. An unknown tag is not skipped as a
	            // whole, so a known tag nested inside it is still read.
	            if (parser.getName().equals("friendReqCount")) {
	                // nextText consumes the text and the element's own end tag, so that end tag
	                // never reaches the "query" check. For example,
	                // <friendReqCount>3</friendReqCount> sets 3. Empty or non-numeric text throws
	                // NumberFormatException out of parseIQ.
	                modify.setFriendReqCount(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("friendAdded")) {
	                modify.setFriendAdded(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("converReqCount")) {
	                modify.setConverReqCount(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("conversactionCount")) {
	                modify.setConversactionCount(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("unreadReplies")) {
	                modify.setUnreadReplies(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("unreadReports")) {
	                modify.setUnreadReports(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("unreadTopics")) {
	                modify.setUnreadTopics(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("unreadPushActivityId")) {
	                modify.setUnreadPushActivityId(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("pushActivityDes")) {
	                // The description is stored as raw text with no number parsing.
	                modify.setPushActivityDes(parser.nextText());
	            } else if (parser.getName().equals("unreadPushCircleId")) {
	                modify.setUnreadPushCircleId(Integer.valueOf(parser.nextText()));
	            } else if (parser.getName().equals("pushCircleDes")) {
	                modify.setPushCircleDes(parser.nextText());
	            }  else if (parser.getName().equals("newTodayDonateInfo")) {
	                modify.setNewTodayDonateInfo(Integer.valueOf(parser.nextText()));
	            }else if (parser.getName().equals("newCircleTopic")) {
	                modify.setNewCircleTopic(Integer.valueOf(parser.nextText()));
	            }else if (parser.getName().equals("newSchoolActivity")) {
	            	modify.setNewSchoolActivity(Integer.valueOf(parser.nextText()));
	            }else if (parser.getName().equals("androidVersionCode")) {
	            	modify.setAndroidVersionCode(Integer.valueOf(parser.nextText()));
	            }else if (parser.getName().equals("newWalletInfo")) {
	            	modify.setNewWalletInfo(Integer.valueOf(parser.nextText()));
	            }else if (parser.getName().equals("newSchoolsCircle")) {
	            	modify.setNewSchoolsCircle(Integer.valueOf(parser.nextText()));
	            }else if (parser.getName().equals("newSameSessionFellow")) {
	            	modify.setNewSameSessionFellow(Integer.valueOf(parser.nextText()));
	            }
              
            } else if (eventType == XmlPullParser.END_TAG) {
                // Inner end tags of other names are ignored, so only the closing "query" ends the
                // loop.
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }

        return modify;
	}

}
