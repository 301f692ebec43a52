/*
 * Tests the screen for publishing a school activity. Helpers fill its text fields, confirm the
 * date picker and then the time picker that each time field opens, and look for a title either in
 * an on-screen list or on the server. One test goes from the school list's title button to the
 * form, publishes, and then watches the original list refresh and the server keep every field. The
 * other tests check that validation on the screen, or a refusal from the backend, keeps the form
 * open.
 */
package net.drariria.activity;

import static net.drariria.TestServer.post;
import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.model.ActivitiesItem;
import net.drariria.parser.ActivitiesParser;
import net.drariria.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicActivitiesActivityTest {

	/** Picks a date, then a time, in the dialogs a time field opens. */
	private static void pick(Activity a, int field, int year, int month, int day, int hour) {
		a.findViewById(field).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the date confirmation posted to the main looper, so the time dialog is the
		// latest dialog by the time it is cast.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(Activity a, String topic, String description, String site, String money, String thanks) {
		((EditText) a.findViewById(R.id.et_activities_topic)).setText(topic);
		((EditText) a.findViewById(R.id.et_activities_description)).setText(description);
		((EditText) a.findViewById(R.id.et_activities_site)).setText(site);
		((EditText) a.findViewById(R.id.et_activities_money)).setText(money);
		((EditText) a.findViewById(R.id.et_activities_thanks)).setText(thanks);
	}

	/** The list's item with that title, or null. */
	private static ActivitiesItem item(ListView list, String title) {
		// Linear scan of the adapter that skips entries which are not ActivitiesItem and returns
		// the first one with an equal title.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ActivitiesItem && ((ActivitiesItem) list.getAdapter().getItem(i)).getActivityTitle().equals(title))
				return (ActivitiesItem) list.getAdapter().getItem(i);
		return null;
	}

	/** The list screen says it has loaded (it clears the discover badge). */
	private static boolean loaded() {
		// Broadcasts accumulate for the whole test, so once any clear_unread_flag has been sent
		// this stays true.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("clear_unread_flag".equals(i.getAction()))
				return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private static boolean listed(User as, String title) {
		// A page size of 500 asks for one large page, so a freshly published activity is found
		// without paging.
		for (ActivitiesItem item : (List<ActivitiesItem>) post("getSchoolActivityList", new ActivitiesParser(), as, "pageSize", "500"))
			if (item.getActivityTitle().equals(title))
				return true;
		return false;
	}

	/** From 校园活动's 发布: the form is sent, the screen closes, and the list it came from shows the new activity. */
	@Test
	public void publishedActivityAppearsInTheSchoolList() {
		TestServer.login(RuntimeEnvironment.getApplication(), GetActivityDetailActivityTest.newUser("秦川"));
		Activity sport = Robolectric.buildActivity(SchoolSportActivity.class).setup().get();
		final ListView list = (ListView) sport.findViewById(R.id.lv_school_sport_list);
		waitFor(() -> loaded()); // its first load is done
		// The title is absent before publishing, so finding it later shows that the list was
		// refreshed.
		assertNull(item(list, "未名湖冬泳"));
		sport.findViewById(R.id.tvTitleRight).performClick();
		// The title button only records an intent; the test builds the form from that intent
		// itself, as Android would.
		Intent intent = shadowOf(sport).getNextStartedActivity();
		assertEquals(PublicActivitiesActivity.class.getName(), intent.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(PublicActivitiesActivity.class, intent).setup().get();
		assertEquals("发布活动", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		fill(a, "未名湖冬泳", "冬泳爱好者集合，自带泳衣", "未名湖东岸", "300", "赠送纪念T恤");
		pick(a, R.id.tv_start_time, 2031, 0, 10, 9);
		pick(a, R.id.tv_end_time, 2031, 0, 10, 11);
		// The fundraising end is picked as 2031-01-05 18:30, which is before the start; the last
		// assertion checks that the server keeps that order.
		pick(a, R.id.tv_activities_money_end, 2031, 0, 5, 18);
		assertEquals("2031-01-10 09:30", ((TextView) a.findViewById(R.id.tv_start_time)).getText().toString());
		a.findViewById(R.id.tvTitleRight).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The test never touches the adapter, so the item appearing means the list screen reloaded
		// on its own after publishing.
		waitFor(() -> item(list, "未名湖冬泳") != null); // the list refreshed on the broadcast
		ActivitiesItem item = item(list, "未名湖冬泳");
		assertEquals("未名湖东岸", item.getActivityPlace());
		// The RAW parser hands back the JSON itself, so fields with no getter, such as planMoney
		// and thanksWay, can be read.
		JSONObject info = ((JSONObject) post("getActivityInfo", GetActivityDetailActivityTest.RAW, null, "activityId", item.getActivityId()))
				.getJSONObject("activityInfo");
		assertEquals("300", info.getString("planMoney"));
		assertEquals("赠送纪念T恤", info.getString("thanksWay"));
		// A start of 09:30 and an end of 11:30 on the same day are 2 × 3600 = 7200 apart, so the
		// server stores these times in seconds.
		assertEquals(7200, info.getLongValue("finishTime") - info.getLongValue("startTime"));
		assertTrue(info.getLongValue("raiseFinishTime") < info.getLongValue("startTime"));
	}

	/** An end before the start is refused on the screen; nothing is published. */
	@Test
	public void endBeforeStartIsRefused() {
		User me = TestServer.login(RuntimeEnvironment.getApplication(), GetActivityDetailActivityTest.newUser("尤佳"));
		Activity a = Robolectric.buildActivity(PublicActivitiesActivity.class).setup().get();
		// Money and thanks are left empty, so only the times can be at fault.
		fill(a, "倒着的活动", "简介", "图书馆", "", "");
		pick(a, R.id.tv_start_time, 2031, 5, 2, 10);
		// With zero-based months, 5 is June; an end on June 1 at 10:30 is a day before the June 2
		// start.
		pick(a, R.id.tv_end_time, 2031, 5, 1, 10);
		a.findViewById(R.id.tvTitleRight).performClick();
		// The toast is checked without waiting, so the refusal happens inside the click.
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Asks the server as well, so it is certain that nothing was published, not just that a
		// toast appeared.
		assertFalse(listed(me, "倒着的活动"));
	}

	/** Without a topic, nor times, nothing goes out. */
	@Test
	public void requiredFieldsAreAskedFor() {
		TestServer.login(RuntimeEnvironment.getApplication(), GetActivityDetailActivityTest.newUser("许诺"));
		Activity a = Robolectric.buildActivity(PublicActivitiesActivity.class).setup().get();
		fill(a, "", "简介", "操场", "", "");
		// Neither the topic nor any time is set, yet only the topic message shows; the time check
		// is reached only after a topic is filled in, below.
		a.findViewById(R.id.tvTitleRight).performClick();
		assertEquals("请输入活动主题", ShadowToast.getTextOfLatestToast());
		fill(a, "运动会", "简介", "操场", "", "");
		a.findViewById(R.id.tvTitleRight).performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** The backend checks the money itself: a wrong amount comes back as its message and the form stays. */
	@Test
	public void wrongMoneyComesBackFromTheBackend() {
		TestServer.login(RuntimeEnvironment.getApplication(), GetActivityDetailActivityTest.newUser("何平"));
		final Activity a = Robolectric.buildActivity(PublicActivitiesActivity.class).setup().get();
		// 12.345 gets past the screen's own checks, so the refusal has to come from the backend.
		fill(a, "募捐", "简介", "礼堂", "12.345", "");
		pick(a, R.id.tv_start_time, 2031, 2, 1, 8);
		pick(a, R.id.tv_end_time, 2031, 2, 1, 9);
		a.findViewById(R.id.tvTitleRight).performClick();
		// Waits for this exact text rather than for any toast, since an earlier toast could still
		// be the latest one.
		waitFor(() -> "金额格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
