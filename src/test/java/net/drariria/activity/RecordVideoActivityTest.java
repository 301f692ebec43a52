/*
 * Tests the video recording screen with a file in place of the camera. record starts recording,
 * writes the bytes the screen will upload to the path it records to, and advances the main
 * looper's clock to stand for elapsed time. The publish test follows a video from MainActivity's
 * dialog through upload to the player opened from the user's circle list, and compares the
 * downloaded bytes. The other tests check the automatic stop, the minimum length, and the backend
 * refusing content that is not video.
 */
package net.drariria.activity;

import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.utils.Utils;
import net.drariria.vo.User;
import net.drariria.vo.VideoFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recording a short video and publishing it (MainActivity's publish dialog → 拍摄视频). */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

	/** Starts recording and lets it run for that long; the test stands in for the camera by writing the file the screen records to. */
	private static File record(Activity a, byte[] video, long millis) throws IOException {
		// Recording must already be running before the file is written, because the file takes the
		// place of what the camera would have recorded.
		a.findViewById(R.id.start_btn).performClick();
		String sdPath = Utils.getSDPath();
		// Uses the same folder as the screen: the SD path when Utils.getSDPath returns one,
		// otherwise the cache directory, each followed by drariria/video. FileOutputStream creates
		// no folders, so that folder must exist by the time the start click returns.
		File file = new File(new File(sdPath != null ? sdPath : a.getCacheDir().getPath(), "drariria/video"), "record_video.mp4");
		FileOutputStream out = new FileOutputStream(file);
		out.write(video);
		out.close();
		// Advancing the clock is what the screen's timer counts as recording time; 4000 ms is
		// later reported as "4".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return file;
	}

	/** The start of an MP4 as MediaRecorder's MPEG_4 writes it (an ftyp box), then some data. */
	private static byte[] mp4() {
		// 4096 bytes in all: a 24-byte ftyp header, then filler where (byte) i wraps, so the
		// values cycle through 0 to 255.
		byte[] v = new byte[4096];
		byte[] head = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2' };
		System.arraycopy(head, 0, v, 0, head.length);
		for (int i = head.length; i < v.length; i++)
			v[i] = (byte) i;
		return v;
	}

	private static byte[] download(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream and returns 0 only for an empty buffer, so the
		// loop stops exactly at the end.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void recordedVideoIsPublishedAndPlaysFromMyCircleList() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		User me = TestServer.login(app, TestServer.newUser("冯波"));
		// MainActivity's title-bar 发布 → publish dialog → 拍摄视频
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_release).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.video_layout_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());
		RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class, started).setup().get();
		File file = record(a, mp4(), 4000);
		a.findViewById(R.id.stop_btn).performClick();

		((EditText) a.findViewById(R.id.et_mns_content_text)).setText("操场上的晚霞");
		a.findViewById(R.id.tvTitleRight).performClick();
		waitFor(a::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// my album shows the post; its preview opens the player with the uploaded video
		final CircleListActivity list = Robolectric.buildActivity(CircleListActivity.class,
				new Intent(app, CircleListActivity.class).putExtra("targetUserId", me.getUserId())).setup().get();
		// The list loads asynchronously, so the test polls the adapter until the post appears.
		waitFor(() -> list.mAdapter.getCount() > 0);
		assertEquals("操场上的晚霞", list.mAdapter.getItem(0).getTopicContent());
		// The row is built straight from the adapter, since the list is never laid out; clicking
		// its preview is the same as tapping it.
		View row = list.mAdapter.getView(0, null, (ListView) list.findViewById(R.id.lv_my_circlelist));
		row.findViewById(R.id.ivPreview).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
		VideoFile video = (VideoFile) play.getSerializableExtra("videoFile");
		// The 4000 ms recording is reported as "4", and the size is expected to be 480 wide by 640
		// high.
		assertEquals("4", video.getTime());
		assertEquals("480", video.getW());
		assertEquals("640", video.getH());
		// The server returns, byte for byte, the file the test wrote in place of the camera.
		assertArrayEquals(Files.readAllBytes(file.toPath()), download(video.getVideoUrl()));
		assertNotNull(download(video.getPreImgUrl()));
	}

	@Test
	public void recordingStopsByItselfAfterTenSeconds() throws IOException {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("陈晨"));
		RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
		// 12000 ms passes the ten-second limit, so the screen stops by itself and shows the
		// publish form.
		record(a, mp4(), 12000);
		// without a stop click the publish form is up
		assertNotNull(a.findViewById(R.id.et_mns_content_text));
	}

	@Test
	public void tooShortRecordingStaysOnTheCamera() throws IOException {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("韩梅"));
		RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
		// 400 ms is under the minimum, so stopping deletes the file and brings back the start
		// button.
		File file = record(a, mp4(), 400);
		a.findViewById(R.id.stop_btn).performClick();
		assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_btn).getVisibility());
		assertFalse(file.exists());
	}

	@Test
	public void fileThatIsNoVideoIsRefusedByTheBackend() throws IOException {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("魏来"));
		RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
		// The screen uploads this text without checking it, so it is the backend that refuses it.
		record(a, "not a video at all".getBytes("UTF-8"), 2000);
		a.findViewById(R.id.stop_btn).performClick();
		a.findViewById(R.id.tvTitleRight).performClick();
		waitFor(() -> "视频格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
