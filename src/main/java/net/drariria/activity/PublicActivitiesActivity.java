/*
 * Collects a new campus activity from a form and posts it to the publishActivity endpoint. Each of
 * the three time views opens a date picker and then a time picker. The chosen moment is shown
 * formatted and stored as epoch seconds in startTime, endTime or moneyEndTime, with 0 meaning not
 * chosen. publish checks login and the required fields in a fixed order, stops at the first
 * problem with a toast, and on success broadcasts refresh_activities and closes.
 */
package net.drariria.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

/**
 * 发布校园活动：主题、简介、起止时间、地点、计划筹款、筹款截止时间、答谢方式
 */
public class PublicActivitiesActivity extends BaseActivity {
	private ImageView back_img;
	private TextView title_tv;
	private TextView tvTitleRight;
	private EditText et_activities_topic, et_activities_description,
			et_activities_site, et_activities_money, et_activities_thanks;
	private TextView tv_start_time, tv_end_time, tv_activities_money_end;
	private Engine engine;
	/**
	 * publish rejects a start or end time that is still 0; the fundraising deadline is optional
	 * and is sent only when it is not 0.
	 */
	private long startTime, endTime, moneyEndTime;// 秒，0为未选

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_public_activities);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.publish_activities));
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		et_activities_topic = (EditText) findViewById(R.id.et_activities_topic);
		et_activities_description = (EditText) findViewById(R.id.et_activities_description);
		et_activities_site = (EditText) findViewById(R.id.et_activities_site);
		et_activities_money = (EditText) findViewById(R.id.et_activities_money);
		et_activities_thanks = (EditText) findViewById(R.id.et_activities_thanks);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_activities_money_end = (TextView) findViewById(R.id.tv_activities_money_end);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		tv_activities_money_end.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:// 发布
			publish();
			break;
		// All three time views share one dialog flow; onTimeSet uses the view's identity to decide
		// which field receives the value.
		case R.id.tv_start_time:
		case R.id.tv_end_time:
		case R.id.tv_activities_money_end:
			showDateTimeDialog((TextView) v);
			break;
		default:
			break;
		}
	}

	/**
	 * 先选日期再选时间
	 */
	private void showDateTimeDialog(final TextView textView) {
		// Starts at the current moment, so both pickers open on today and the current time. Both
		// listeners change this same Calendar.
		final Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date changes here; the time of day stays at the current time until the
				// time picker sets it. Cancelling either dialog leaves the stored value untouched.
				calendar.set(year, monthOfYear, dayOfMonth);
				new TimePickerDialog(PublicActivitiesActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are zeroed but milliseconds are not. The integer division below
						// drops them; for example, 123456789 ms becomes 123456 s.
						calendar.set(Calendar.SECOND, 0);
						long seconds = calendar.getTimeInMillis() / 1000;
						textView.setText(Utils.getFormatDate(calendar.getTime()));
						// Any view other than the start and end views is treated as the
						// fundraising deadline.
						if (textView == tv_start_time) {
							startTime = seconds;
						} else if (textView == tv_end_time) {
							endTime = seconds;
						} else {
							moneyEndTime = seconds;
						}
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void publish() {
		String topic = et_activities_topic.getText().toString().trim();
		String description = et_activities_description.getText().toString().trim();
		String site = et_activities_site.getText().toString().trim();
		String money = et_activities_money.getText().toString().trim();
		String thanks = et_activities_thanks.getText().toString().trim();
		// The checks run in order: login, topic, description, start time, end time, end not before
		// start, and place. Only the first failure is reported. Money and thanks text are
		// optional.
		if (engine.getUserId(context) == null || engine.getToken(context) == null) {
			showLoginDialog(this);
		} else if (topic.length() == 0) {
			CommUtil.showToastMessage(context, "请输入活动主题");
		} else if (description.length() == 0) {
			CommUtil.showToastMessage(context, "请输入活动简介");
		} else if (startTime == 0) {
			CommUtil.showToastMessage(context, "请选择开始时间");
		} else if (endTime == 0) {
			CommUtil.showToastMessage(context, "请选择结束时间");
		} else if (endTime < startTime) {
			CommUtil.showToastMessage(context, "结束时间不能早于开始时间");
		} else if (site.length() == 0) {
			CommUtil.showToastMessage(context, "请输入活动地点");
		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "publishActivity";
			vo.context = context;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
			vo.requestDataMap.put("activityTitle", topic);
			vo.requestDataMap.put("activityContent", description);
			vo.requestDataMap.put("activityPlace", site);
			vo.requestDataMap.put("startTime", String.valueOf(startTime));
			vo.requestDataMap.put("finishTime", String.valueOf(endTime));
			// The deadline key is left out when no deadline was picked. planMoney and thanksWay
			// are always sent, possibly as empty strings.
			if (moneyEndTime != 0) {
				vo.requestDataMap.put("raiseFinishTime", String.valueOf(moneyEndTime));
			}
			vo.requestDataMap.put("planMoney", money);
			vo.requestDataMap.put("thanksWay", thanks);
			showProgressDialog("正在发布...");
			getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					// A Common result means success. Any other result is shown as its text, and
					// the form stays open so the user can correct it and retry.
					if (paramObject instanceof Common) {
						CommUtil.showToastMessage(context, "发布成功");
						sendBroadcast(new Intent("refresh_activities"));
						finish();
					} else {
						CommUtil.showToastMessage(context, paramObject.toString());
					}
				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}
}
