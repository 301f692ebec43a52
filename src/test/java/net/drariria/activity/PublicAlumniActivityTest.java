package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.Circle;
import net.drariria.parser.CircleParser;
import net.drariria.parser.SendStatusParser;
import net.drariria.parser.UserInfoParser;
import net.drariria.utils.Utils;
import net.drariria.vo.CircleItem;
import net.drariria.vo.SendStatus;
import net.drariria.vo.User;
import net.drariria.vo.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a post (MainActivity's publish dialog, type "0") and editing the alma-mater report (type "1"), in the start's graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicAlumniActivityTest {

	/**
	 * The phone's media provider, as far as a camera intent needs it: for an app targeting SDK < 30 the platform hands a
	 * file:// EXTRA_OUTPUT to scan_file and passes on the Uri it answers; this one answers with the file's own Uri.
	 */
	public static class MediaStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Nothing needs setting up; returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// None of the remaining operations is needed; they return null or zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * setup() takes the screen through resume, so its views and the extras it read are ready.
	 */
	private static PublicAlumniActivity open(Intent intent) {
		return Robolectric.buildActivity(PublicAlumniActivity.class, intent).setup().get();
	}

	/** Holds the record area for that long; the test stands in for the microphone by writing the AMR file the screen records to. */
	private static void holdToRecord(Activity a, long millis) throws IOException {
		// Touch events go straight to the record area. ACTION_DOWN starts recording and ACTION_UP
		// ends it, and their event times of 0 and millis span the hold.
		View press = a.findViewById(R.id.ll_void);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Written after ACTION_DOWN, once recording has begun, and before the clock is advanced.
		FileOutputStream out = new FileOutputStream(new File(Utils.getSoundDir(a), "publish_voice.amr"));
		// A six-byte AMR header followed by one byte per 20 ms, so a 3000 ms hold writes 150 bytes
		// after the header.
		out.write("#!AMR\n".getBytes("ISO-8859-1"));
		for (int i = 0; i < millis / 20; i++)
			out.write(0x7C);
		out.close();
		// Advancing the main looper's clock is what the screen measures as recording time; 3000 ms
		// is shown as 3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		press.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void postWithTextPhotoAndVoiceAppearsInMyCircleList() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		User me = TestServer.login(app, TestServer.newUser("周舟"));
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		// MainActivity's title-bar 发布 → publish dialog → 发布文字
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_release).performClick();
		// In the publish dialog, the text button opens the publishing screen as an ordinary post.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_layout_btn).performClick();
		PublicAlumniActivity a = open(shadowOf(main).getNextStartedActivity());
		assertEquals("发布动态", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		((EditText) a.findViewById(R.id.et_mns_content_text)).setText("今天回母校了");

		// a photo from the camera
		a.findViewById(R.id.iv_add_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app writes the photo to EXTRA_OUTPUT
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 1600×1200 blue frame, saved as JPEG at quality 90, plays the part of the camera's
		// picture.
		Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(output.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data intent, so the screen has to read the photo from the output
		// it named.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// One thumbnail in the selected-images row means the photo was taken in.
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.selected_image_layout)).getChildCount());

		// 3 s of voice
		((CheckBox) a.findViewById(R.id.cb_publish_voice)).setChecked(true);
		holdToRecord(a, 3000);
		// The recording bar stays visible once a long enough recording has been kept.
		assertEquals(View.VISIBLE, a.findViewById(R.id.llRecord).getVisibility());
		assertEquals("3\"", ((TextView) a.findViewById(R.id.tv_record_time)).getText().toString());

		a.findViewById(R.id.tvTitleRight).performClick();
		waitFor(a::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sent.add(i.getAction());
		// Every action the application has broadcast is collected; refresh_circles among them is
		// the signal that circle lists should reload.
		assertTrue(sent.contains("refresh_circles"));

		// my circles hold the post with its picture and voice
		@SuppressWarnings("unchecked")
		CircleItem item = ((List<CircleItem>) post("getUserCircleList", new CircleParser(), me, "targetUserId", me.getUserId())).get(0);
		assertEquals("今天回母校了", item.getTopicContent());
		assertEquals(1, item.getImgList().size());
		// The sound info is stored in encoded form; Utils.decode returns its time in seconds, 3
		// for the 3000 ms hold.
		assertEquals("3", Utils.decode(item.getSoundInfo()).getTime());
	}

	@Test
	public void editedReportGoesBackToTheReportScreenAndToTheProfile() {
		Application app = RuntimeEnvironment.getApplication();
		User me = TestServer.login(app, TestServer.newUser("吴桐"));
		// A type "1" circle created directly on the server is the report that the screens then
		// edit.
		assertTrue(post("publishCircle", new SendStatusParser(), me, "type", "1", "content", "初到北大") instanceof SendStatus);
		// the report screen as MeActivity opens it, from getUserInfo's circleList
		ArrayList<Circle> reports = ((UserInfo) post("getUserInfo", new UserInfoParser(), me, "targetUserId", me.getUserId())).getCircleList();
		AlmaMaterReportActivity report = Robolectric.buildActivity(AlmaMaterReportActivity.class,
				new Intent(app, AlmaMaterReportActivity.class).putExtra("circleList", reports)
						.putExtra("topicContent", reports.get(0).getTopicContent())).setup().get();
		report.findViewById(R.id.right_img).performClick();
		IntentForResult edit = shadowOf(report).getNextStartedActivityForResult();
		// The report screen asks for the edit with request code 10, and the editor answers with
		// result code 10.
		assertEquals(10, edit.requestCode);

		PublicAlumniActivity a = open(edit.intent);
		assertEquals("向母校汇报", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		EditText text = (EditText) a.findViewById(R.id.et_mns_content_text);
		assertEquals("初到北大", text.getText().toString());
		text.setText("毕业三年，一切都好");
		a.findViewById(R.id.tvTitleRight).performClick();
		waitFor(a::isFinishing);

		assertEquals(10, shadowOf(a).getResultCode());
		// Hands the editor's result to the report screen by hand, as the framework would on
		// return, so the report text can be checked.
		shadowOf(report).receiveResult(edit.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("毕业三年，一切都好", ((TextView) report.findViewById(R.id.reportSchoolDes)).getText().toString());
		UserInfo info = (UserInfo) post("getUserInfo", new UserInfoParser(), me, "targetUserId", me.getUserId());
		assertEquals("毕业三年，一切都好", info.getCircleList().get(0).getTopicContent());
	}

	@Test
	public void tooShortVoiceIsDroppedAndAnEmptyPostIsRefused() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		User me = TestServer.login(app, TestServer.newUser("郑好"));
		PublicAlumniActivity a = open(new Intent(app, PublicAlumniActivity.class).putExtra("type", "0"));
		((CheckBox) a.findViewById(R.id.cb_publish_voice)).setChecked(true);
		// A 500 ms hold is too short: the screen shows a toast, hides the recording bar and
		// deletes the file.
		holdToRecord(a, 500);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.llRecord).getVisibility());
		assertFalse(new File(Utils.getSoundDir(a), "publish_voice.amr").exists());

		a.findViewById(R.id.tvTitleRight).performClick();
		// With no text, photo or voice the screen refuses to publish.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// progressDialog is still null, which shows that no request was started.
		assertNull(a.progressDialog);
		UserInfo info = (UserInfo) post("getUserInfo", new UserInfoParser(), me, "targetUserId", me.getUserId());
		// The server still counts zero circles for the user.
		assertEquals("0", info.getUserCircleCount());
	}

	@Test
	public void galleryTakesNinePicturesAtMost() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		User me = TestServer.login(app, TestServer.newUser("钱塘"));
		PublicAlumniActivity a = open(new Intent(app, PublicAlumniActivity.class).putExtra("type", "0"));
		// Each round goes through the gallery branch and answers with a different small PNG given
		// as a file Uri.
		for (int n = 0; n < 9; n++) {
			a.findViewById(R.id.iv_add_pic).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_from_photo).performClick();
			IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			File picture = new File(app.getCacheDir(), "gallery" + n + ".png");
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			// The red channel steps by 20 per round (0 up to 160), so no two pictures are
			// identical.
			bitmap.eraseColor(Color.rgb(20 * n, 100, 100));
			FileOutputStream out = new FileOutputStream(picture);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		assertEquals(9, ((LinearLayout) a.findViewById(R.id.selected_image_layout)).getChildCount());
		// Once nine pictures are selected the add button is hidden, so a tenth cannot be
		// requested.
		assertEquals(View.GONE, a.findViewById(R.id.iv_add_pic).getVisibility());

		a.findViewById(R.id.tvTitleRight).performClick();
		waitFor(a::isFinishing);
		@SuppressWarnings("unchecked")
		List<CircleItem> mine = (List<CircleItem>) post("getUserCircleList", new CircleParser(), me, "targetUserId", me.getUserId());
		// All nine pictures reach the server.
		assertEquals(9, mine.get(0).getImgList().size());
	}
}
