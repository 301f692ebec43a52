/*
 * Checks how Utils.decode reads the JSON body of a chat message into a MessageModel, for a voice
 * message and an image message. It also checks how Utils.decodeText turns a body into its one-line
 * display text: a placeholder for an image, the message itself for text.
 */
package net.drariria.utils;

import static org.junit.Assert.assertEquals;

import net.drariria.model.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void decodesChatBodiesAsTheirReadersUseThem() {
		MessageModel sound = Utils.decode("{\"type\":\"record\",\"time\":7,\"fileId\":\"42\","
				+ "\"soundUrl\":\"http://api.service.example:8081/files/42.amr\"}");
		assertEquals("record", sound.getType());
		// getTime is numeric, and appending "s" turns 7 into "7s".
		assertEquals("7s", sound.getTime() + "s");
		assertEquals("42", sound.getFileId());
		assertEquals("http://api.service.example:8081/files/42.amr", sound.getSoundUrl());

		MessageModel image = Utils.decode("{\"type\":\"image\",\"thumbUrl\":\"/sdcard/a_thumb.jpg\","
				+ "\"orientUrl\":\"/sdcard/a.jpg\"}");
		// A body without fileId decodes to an empty string, not null.
		assertEquals("", image.getFileId());
		assertEquals("/sdcard/a_thumb.jpg", image.getThumbUrl());
		assertEquals("/sdcard/a.jpg", image.getOrientUrl());
		assertEquals("[图片]", Utils.decodeText("{\"type\":\"image\",\"fileId\":\"9\"}"));
		assertEquals("你好[微笑]", Utils.decodeText("{\"type\":\"text\",\"msg\":\"你好[微笑]\"}"));
	}
}
