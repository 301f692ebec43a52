/*
 * Collects a user's registration details (name, password, sex, school and an entrance or
 * graduation date) and sends them to the server. Four text watchers each keep one flag per
 * required field and call showBackGround, which sets booleanCanClick and swaps the submit button
 * background. onClick then checks the fields in order and calls userReg only while that flag is
 * true. The phone number and verification code come from the launching intent's extras, and the
 * atSchool extra chooses between entrance and graduation labels and request keys. A successful
 * registration stores the returned user in the user_info preferences, starts MainActivity and
 * finishes this screen.
 */
package net.drariria.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.CommonParser;
import net.drariria.parser.UserParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.MD5Util;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;
import net.drariria.vo.User;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the intent extra userType in onCreate, defaulting to 0; submit only calls userReg
	 * when it is 0.
	 */
	int userType;
	/**
	 * Sent as the sex field. The radio group listener sets 1 when the male button is checked and 0
	 * for any other choice, so the default is male.
	 */
	int sex = 1;
	private EditText et_user_name;
	private EditText ed_pwd;
	// a six-digit code that is not part of a longer number
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private RadioGroup rg_regist_sex;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private TextView tv_school_name;
	private TextView et_school_name;
	private EditText et_faction_name;
	private EditText et_class_name;
	private TextView tvSchoolTime;
	private TextView go_school_time;
	private TextView graduation_school_time;
	private IntentFilter filter;
	private BroadcastReceiver smsReceiver;
	private EditText ed_verification_code;
	private Button btn_verification_no;
	private Button btn_submit;
	/**
	 * Seconds left in the resend countdown run by showButtonMessage.
	 */
	private int leftTime;
	private TextView title_tv;
	private ImageView back;
	private TextView tvNotice;
	private Calendar calendar;
	/**
	 * Treated as epoch seconds by shoWDatePickerDialog, which multiplies it by 1000. A value of 0
	 * means no date is set yet, and the picker opens at the date the screen was opened.
	 */
	private long goSchoolTime;
	private long graduationSchoolTime;

	private LinearLayout ll_person;
	private LinearLayout ll_faction;

	private LinearLayout ll_go_school_time;
	private LinearLayout ll_graduation_school_time;
	private TextView tvReadLicense;
	private CheckBox check_agree_license;
	private Engine engine;
	private String token;
	private EditText ed_moble_no;
	/**
	 * Request code passed to startActivityForResult for the school chooser and matched again in
	 * onActivityResult.
	 */
	public static final int CHOICE_SCHOOL = 10;
	/**
	 * 1, the default, means entrance date mode and any other value means graduation date mode. It
	 * chooses the labels in onCreate, the toast on submit and the request key in userReg.
	 */
	private int atSchool;
	Intent intent;
	/**
	 * One flag per required field, each set by the text watcher on that field; showBackGround
	 * requires all four to be true.
	 */
	private Boolean  hasUserName=false;
	private Boolean  hasPassword=false;
	private Boolean  hasSchoolName=false;
	private Boolean  hasGraduationTime=false;
	/**
	 * Created when the activity is constructed, so it runs on the main thread. The SMS receiver
	 * posts the extracted code here as what 1 under the key messagecode, so the EditText is only
	 * updated on this thread. Other what values are ignored. The countdown runnables in
	 * showButtonMessage are also posted here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				String codeMsg = msg.getData().getString("messagecode");
				ed_verification_code.setText(codeMsg);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Binds the views first, because the label setup and the watchers below use them, then reads
	 * the userType and atSchool extras and the engine token.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
		intent = getIntent();
		calendar = Calendar.getInstance();
		engine = Engine.getInstance();
		token = engine.getToken(RegistActivity.this);
		userType = intent.getIntExtra("userType", 0);
		atSchool = intent.getIntExtra("atSchool", 1);
		// With atSchool 1 the date row is labelled and hinted as an entrance date, otherwise as a
		// graduation date. The notice text joins a common prefix with the matching warning.
		if(atSchool==1){
			tvSchoolTime.setText(R.string.join_school_data);
			graduation_school_time.setHint(R.string.entrance_school_hint);
			
			tvNotice.setText(getResources().getString(R.string.notice_)+getResources().getString(R.string.canotmodify_join_school_data));
		}else{
			tvSchoolTime.setText(R.string.gruaduatetime);
			graduation_school_time.setHint(R.string.faction_name);
			tvNotice.setText(getResources().getString(R.string.notice_)+getResources().getString(R.string.canotmodify_gruaduatetime));
		}
		et_user_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// A name counts as present once it has any non-blank character, so "  " leaves the
				// flag false.
				if (s != null &&s.toString().trim().length() > 0) {
					hasUserName = true;
				} else {
					hasUserName = false;
				}
				showBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});


		ed_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The password flag needs at least six characters after trimming; the 18-character
				// upper limit is only enforced on submit.
				if (s != null && s.toString().trim().length() >= 6) {
					hasPassword = true;
				} else {
					hasPassword = false;
				}
				showBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// The school name is filled from the chooser result in onActivityResult, and that setText
		// fires this watcher, which is how this flag becomes true.
		tv_school_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s != null && s.toString().trim().length() > 0) {
					hasSchoolName = true;
				} else {
					hasSchoolName = false;
				}
				showBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				if (s != null &&s!= "") {
					hasSchoolName = true;
				} else {
					hasSchoolName = false;
				}
				showBackGround();

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// The date text is written by MyDatasetListener after an accepted pick, which fires this
		// watcher.
		graduation_school_time.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s != null && s.toString().trim().length() > 0) {
					hasGraduationTime = true;
				} else {
					hasGraduationTime = false;
				}
				showBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});


	}
	/**
	 * Last combined result of the four field flags. onClick checks it before any other validation,
	 * so submit does nothing while it is false.
	 */
	boolean booleanCanClick = false;
	/**
	 * Button state last applied, so the drawable is replaced only when the combined state flips.
	 * It starts false to match booleanCanClick.
	 */
	boolean flagLast = false;


	// switches the submit button background only when the enabled state changes
	void showBackGround() {
		// Example: with name, school and date filled but a five-character password the result is
		// false. Typing a sixth character makes it true, which differs from flagLast, so the
		// enabled background is applied once.
		booleanCanClick =hasUserName&& hasPassword&& hasSchoolName&& hasGraduationTime;

		if(flagLast != booleanCanClick){
			if(booleanCanClick){
				btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_btn_login));
			}else{
				btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_btn_login_pressed));
			}
			flagLast = booleanCanClick;
		}

	}
	public void doBack(View view) {
		finish();
	}

	/**
	 * Looks up the views and makes this activity the click listener for the school field, date
	 * field, back image and submit button; onClick then dispatches by view id.
	 */
	private void initView() {
		tvNotice = (TextView) findViewById(R.id.tvNotice);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		rg_regist_sex = (RadioGroup) findViewById(R.id.rg_regist_sex);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);

		// The school TextView is bound to the et_school_name id, and onClick matches that id to
		// open the chooser.
		tv_school_name = (TextView) findViewById(R.id.et_school_name);
		tvSchoolTime = (TextView) findViewById(R.id.tvSchoolTime);
	
		graduation_school_time = (TextView) findViewById(R.id.graduation_school_time);

	
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_school_name.setOnClickListener(this);
		graduation_school_time.setOnClickListener(this);
		
		
		rg_regist_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioMale.getId()) {
							sex = 1;
						} else {
							sex = 0;
						}
					}
				});

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.vcr);
		back = (ImageView) findViewById(R.id.back_img);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		btn_submit.setOnClickListener(this);

	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Dispatches by view id. Back closes the screen, the code button starts the countdown and SMS
	 * listening before requesting a code, and submit validates and registers. The school field
	 * opens the chooser and the date field opens the picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				this.finish();
				break;
			case R.id.btn_verification_no:
				String phoneNum = ed_moble_no.getText().toString().trim();
				// After the empty check, the number must start with 1 and be exactly 11 characters
				// long. For example 13800000000 passes, while the 10-character 1380000000 gets the
				// format toast.
				if (phoneNum.isEmpty() || phoneNum.equals("")) {
					CommUtil.showToastMessage(context,
							getString(R.string.please_input_phone));
					return;
				} else if (phoneNum.startsWith("1") && phoneNum.length() == 11) {
					// The countdown starts before the receiver is registered and the request is
					// sent, so the button is disabled at once.
					showButtonMessage(60);
					String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
					filter = new IntentFilter(SMS_RECEIVED);
					// The highest priority places this receiver among the first to get incoming
					// SMS broadcasts.
					filter.setPriority(Integer.MAX_VALUE);
					// reads the verification code from the incoming SMS and fills it in
					smsReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if (intent == null)
								return;
							Bundle bundle = intent.getExtras();
							// Incoming SMS broadcasts carry raw PDUs under the pdus extra; a
							// broadcast without them is ignored.
							if (bundle == null || !bundle.containsKey("pdus"))
								return;
							Object[] pdusObjs = (Object[]) bundle.get("pdus");
							if (pdusObjs == null)
								return;
							// Each PDU is decoded on its own. The first body without the fixed
							// greeting phrase ends the whole callback, so later PDUs are not
							// examined.
							for (Object p : pdusObjs) {
								byte[] pdu = (byte[]) p;
								SmsMessage sms = SmsMessage.createFromPdu(pdu);
								String message = sms.getMessageBody();
								if (!message.contains("欢迎注册校园帮")) {
									return;
								}
								String from = sms.getOriginatingAddress();
								// A code is only used when the sender address is non-empty and
								// patternCode finds a six-digit run. Passing it through the
								// handler puts the text update on the main thread.
								if (!TextUtils.isEmpty(from)) {
									String code = patternCode(message);
									if (!TextUtils.isEmpty(code)) {
										Message msg = new Message();
										msg.what = 1;
										Bundle bundle1 = new Bundle();
										bundle1.putString("messagecode", code);
										msg.setData(bundle1);
										handler.sendMessage(msg);

									}
								}
							}
						}
					};
					// Registered only here, so no SMS is read until the code button is pressed
					// with a valid number; onDestroy unregisters it.
					registerReceiver(smsReceiver, filter);
					sendSmsCode(phoneNum);
				} else {
					CommUtil.showToastMessage(context, "手机号格式不正确");
				}

				break;
			case R.id.btn_submit:
				// Nothing happens unless all four field flags were true at the last watcher
				// callback. The checks then run in order, each stopping at the first failure with
				// a toast: phone extra, code extra, name, password presence, password length from
				// 6 to 18, school name, then date.
				if (booleanCanClick) {
					// The phone number and code come from the intent that started this activity,
					// not from views on this screen.
					String strMobleNo = getIntent().getStringExtra("phoneNum");
					if (strMobleNo == null || strMobleNo.equals("")) {
						CommUtil.showToastMessage(this,
								getString(R.string.mobleno));
						return;
					} else {
						String strVerificationCode = getIntent().getStringExtra("iphoneCode");

						if (strVerificationCode == null
								|| strVerificationCode.equals("")) {
							CommUtil.showToastMessage(this,
									getString(R.string.verification_code));
							return;
						} else {
							String strUserName = et_user_name.getText().toString()
									.trim();
							if (strUserName == null || strUserName.equals("")) {
								CommUtil.showToastMessage(RegistActivity.this,
										"请填写真实姓名");
								return;
							} else {
								String strPwd = ed_pwd.getText().toString().trim();
								if (strPwd == null || strPwd.equals("")) {
									CommUtil.showToastMessage(RegistActivity.this, "密码不能为空");
									return;
								} else {
									int lenPwd = strPwd.length();
									// Length is measured after trimming, so "  abc123  " counts as
									// 6 characters.
									if (lenPwd < 6 || lenPwd > 18) {
										CommUtil.showToastMessage(RegistActivity.this, "密码长度不正确");
										return;
									} else {

										String strSchoolName = tv_school_name.getText()
												.toString().trim();
										if (strSchoolName == null
												|| strSchoolName.equals("")) {
											CommUtil.showToastMessage(RegistActivity.this,
													"请填写学校名称");
											return;
										} else {
											String graduationTime = graduation_school_time
													.getText().toString().trim();
											if (graduationTime == null
													|| graduationTime.equals("")) {
												// The toast names the entrance date or the
												// graduation date according to atSchool.
												if(atSchool==1){
												CommUtil.showToastMessage(RegistActivity.this,
												"请选择入校时间");
												}else{
													CommUtil.showToastMessage(RegistActivity.this,
															"请选择毕业时间");
												}
												return;
											} else {

												// Only userType 0 registers; other types pass
												// validation and send no request.
												if (userType == 0) {
													userReg(strMobleNo,
															strVerificationCode,
															strUserName, strPwd, sex,
															strSchoolName,
															graduationTime);
												} 
											}
										}
									}
								}
					
							}
						}
					}
				}
				break;

			case R.id.et_school_name:
				// The chooser's result arrives in onActivityResult under request code
				// CHOICE_SCHOOL.
				Intent intentChoice = new Intent(RegistActivity.this,ChoiceSchoolActivity.class);
				startActivityForResult(intentChoice, CHOICE_SCHOOL);
				
				break;
			case R.id.graduation_school_time:
				shoWDatePickerDialog(graduation_school_time);
				break;
		}

	}

	/**
	 * Returns the first run of exactly six digits with no digit on either side, or null when the
	 * text is empty or has no such run. For example "code 482913, valid" yields "482913", while
	 * "1234567" yields null because every six-digit run touches a seventh digit. The pattern is
	 * compiled on each call.
	 */
	private String patternCode(String patternContent) {
		String result = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				result = matcher.group();
			}
		}
		return result;
	}

	/**
	 * Opens a date picker for the date field. The start date comes from goSchoolTime when it is
	 * non-zero, read as epoch seconds and split from its yyyy-MM-dd form; otherwise it comes from
	 * the Calendar taken in onCreate.
	 */
	private void shoWDatePickerDialog(TextView textView) {
		if (textView.getId() == R.id.graduation_school_time) {
			Dialog dialog;
			if (goSchoolTime != 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new Date(goSchoolTime * 1000));
				// Fixed offsets fit the yyyy-MM-dd output. For "2015-09-01", characters 0 to 4
				// give year 2015, 5 to 7 give month 9 and 8 to 10 give day 1.
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString());
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), year, month, day);
			} else {
				// calendar is created once in onCreate, so the default is the date the screen was
				// opened.
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		} else if (textView.getId() == R.id.graduation_school_time) {
			Dialog dialog;
			if (graduationSchoolTime != 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf
						.format(new Date(graduationSchoolTime * 1000));
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString());
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), year, month, day);
			} else {
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		}

	}


	/**
	 * Receives the chosen date for one TextView; the dataLong field is not read here.
	 */
	class MyDatasetListener implements DatePickerDialog.OnDateSetListener {
		long dataLong;
		TextView textView;

		public MyDatasetListener(TextView textView) {
			this.textView = textView;

		}

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// DatePicker months are zero-based, hence month + 1. The string has no padding, so
			// 2015, 8, 1 becomes "2015-9-1", which SimpleDateFormat still parses with yyyy-MM-dd.
			String date = year + "-" + (month + 1) + "-" + dayOfMonth;
			SimpleDateFormat sdf = null;
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				long setday = sdf.parse(date).getTime();
				// The chosen day at local midnight is compared with the current instant, so today
				// is accepted and tomorrow is rejected.
				long nowday = new Date().getTime();
				// dates in the future are rejected
				if (setday > nowday) {
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Shown as year年month月day日 without padding, the form that userReg parses back with
				// yyyy年MM月dd日.
				textView.setText(year + "年" + (month + 1) + "月" + dayOfMonth
						+ "日");
				sdf = new SimpleDateFormat("yyyy-MM-dd");

			} catch (ParseException e) {
				// If parsing fails, the field text is left unchanged.
				e.printStackTrace();
			}

		}
	}
	
	 /**
	  * Asks the server to send a code to the number through the base class's getDataFromServer
	  * with a CommonParser. A Common result needs no action here, and any other result is shown as
	  * a toast via its toString.
	  */
	 private void sendSmsCode(String phoneNum) {
	        RequestVo vo = new RequestVo();
	        vo.requestUrl = "sendSmsCode";
	        vo.context = context;
	        vo.jsonParser = new CommonParser();
	        vo.requestDataMap = new HashMap<String, String>();
	        vo.requestDataMap.put("phoneNum", phoneNum);
	       
	        super.getDataFromServer(vo, new DataCallback<Object>() {

	            @Override
	            public void processData(Object paramObject, boolean paramBoolean) {
	                if (paramObject instanceof Common) {
	                   
	                }else{
	                	CommUtil.showToastMessage(context, paramObject.toString());
	                }
	            }

	            @Override
	            public void processView() {
	            }
	        });

	    }
	/**
	 * Builds the userReg request from the phone, code, name, MD5 of the password and school name.
	 * When the date parses, its epoch seconds go under entranceTime or graduateTime according to
	 * atSchool. It needs network access, and the progress dialog opened here is closed by both
	 * callbacks.
	 */
	private void userReg(String phoneNum, final String iphoneCode,
			String userName, final String password, int sex, String schoolName,
			String graduationSchoolTime) {
		// An empty number shows a toast and returns before any request is built.
		if (TextUtils.isEmpty(phoneNum)) {
			CommUtil.showToastMessage(context, "手机号不能为空");
			return;
		} else if (!(phoneNum.startsWith("1") && phoneNum.length() == 11)) {
			CommUtil.showToastMessage(context, "手机号不正确");
		}

		// Nothing is sent and no dialog appears when validateInternet returns false.
		if (validateInternet()) {
			showProgressDialog("正在注册....");
			RequestVo vo = new RequestVo();
			vo.requestUrl = "userReg";
			vo.context = context;
			vo.jsonParser = new UserParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("phoneNum", phoneNum);
			vo.requestDataMap.put("iphoneCode", iphoneCode);
			vo.requestDataMap.put("userName", userName);
			vo.requestDataMap.put("password", MD5Util.getMD5(password));
			vo.requestDataMap.put("schoolName", schoolName);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			if (graduationSchoolTime != null) {
				try {
					if (!graduationSchoolTime.equals("")) {
						// The picker writes text such as 2015年9月1日. Parsing with yyyy年MM月dd日 gives
						// that day's local midnight in milliseconds, which is divided by 1000 to
						// get seconds. A parse failure is only logged, so the request still goes
						// out without a date field.
						long graduateTime = sdf.parse(graduationSchoolTime)
								.getTime() / 1000;
						if (atSchool == 1) {
							vo.requestDataMap.put("entranceTime",
									graduateTime + "");
						} else {
							vo.requestDataMap.put("graduateTime",
									graduateTime + "");
						}
					}
				} catch (Exception e) {
					Log.e("---->regerror", "格式不对");
				}
			}

			super.getDataFromServer(vo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					// A User result means success; anything else is shown as a toast via toString.
					if (paramObject instanceof User) {
						User userinfo = (User) paramObject;
						// Every success value is written to the user_info preferences before the
						// main screen starts. The stored password is the same MD5 digest that was
						// sent.
						engine.setUserId(context, userinfo.getUserId());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_pwd", MD5Util.getMD5(password));
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_name",
								userinfo.getUserName());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_account", phoneNum);
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_headimg",
								userinfo.getHeadImg());
						PreferenceUtil.setPrefInt(context, "user_info",
								Context.MODE_PRIVATE, "user_type",
								userinfo.getUserType());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_id",
								userinfo.getUserId());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_theme",
								userinfo.getBackGroupImg());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_school_name",
								schoolName);
						engine.setLoginToken(context, userinfo.getToken(),
								userinfo.getTokenExpires());
						engine.setUserType(context, userinfo.getUserType());
						engine.setAutoLogin(context, true);

						// Any running MainActivity instance is finished first, so only the newly
						// started one remains.
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().finish();
						}
						startActivity(new Intent(context, MainActivity.class));
						Intent mIntent = new Intent(
								"destroy_login_activity");
						// Broadcasts the action destroy_login_activity, so a login screen
						// listening for it can close itself.
						sendBroadcast(mIntent);
						// is_login is reset to an empty string after the session values are saved.
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "is_login", "");
						finish();
					} else {
						CommUtil.showToastMessage(context,
								paramObject.toString());
					}

				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}

	/**
	 * Registers a group account through groupReg and stores the result the same way userReg does.
	 * It differs in three ways: it stores the password returned by the server, does not finish an
	 * existing MainActivity and broadcasts LoginActivity.DESTROY_LOGINA_ACTIVTY.
	 */
	private void groupReg(String phoneNum, String password, String groupName,
			String schoolName, String iphoneCode) {
		if (TextUtils.isEmpty(phoneNum)) {
			CommUtil.showToastMessage(context, "手机号不能为空");
			return;
		}
		if (validateInternet()) {
			showProgressDialog("正在注册....");
			RequestVo vo = new RequestVo();
			vo.requestUrl = "groupReg";
			vo.context = context;
			vo.jsonParser = new UserParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("phoneNum", phoneNum);
			vo.requestDataMap.put("password", MD5Util.getMD5(password));
			vo.requestDataMap.put("groupName", groupName);
			vo.requestDataMap.put("schoolName", schoolName);
			vo.requestDataMap.put("iphoneCode", iphoneCode);

			super.getDataFromServer(vo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if (paramObject instanceof User) {
						User userinfo = (User) paramObject;
						engine.setUserId(context, userinfo.getUserId());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_pwd",
								userinfo.getPassword());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_name",
								userinfo.getUserName());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_account", phoneNum);
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_headimg",
								userinfo.getHeadImg());
						PreferenceUtil.setPrefInt(context, "user_info",
								Context.MODE_PRIVATE, "user_type",
								userinfo.getUserType());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_id",
								userinfo.getUserId());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_theme",
								userinfo.getBackGroupImg());
						PreferenceUtil.setPrefString(context, "user_info",
								Context.MODE_PRIVATE, "user_school_name",
								schoolName);
						engine.setLoginToken(context, userinfo.getToken(),
								userinfo.getTokenExpires());
						engine.setUserType(context, userinfo.getUserType());
						engine.setAutoLogin(context, true);

						startActivity(new Intent(context, MainActivity.class));
						Intent mIntent = new Intent(
								LoginActivity.DESTROY_LOGINA_ACTIVTY);
						sendBroadcast(mIntent);
						finish();
					} else {
						CommUtil.showToastMessage(context,
								paramObject.toString());
					}

				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}

	// counts down once per second, keeping the button disabled until zero
	private void showButtonMessage(int s) {
		// Example with 60: the first tick, after one second, shows 60 and recurses with 59, and so
		// on. The call with 0 posts one more tick that re-enables the button, so it stays disabled
		// for 61 seconds. Each call posts a single runnable on handler.
		leftTime = s;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				if (leftTime >= 1) {
					btn_verification_no.setText(leftTime + "秒后可以再点击");
					leftTime--;
					showButtonMessage(leftTime);
				} else {
					btn_verification_no.setEnabled(true);
					btn_verification_no
							.setText(getString(R.string.get_verification_no));
				}

			}
		}, 1000);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 111 checks the license box whatever the request code is.
		if (resultCode == 111) {
			check_agree_license.setChecked(true);
		}
		// Setting the school name fires its text watcher, which updates hasSchoolName and the
		// submit background.
		if(requestCode == CHOICE_SCHOOL && data != null){
			tv_school_name.setText(data.getStringExtra("schoolName"));
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver held in smsReceiver, if a code request created one.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	public String castTime(String date) {
		if (date.contains("年")) {
			date.replaceAll("年", "-");
		} else if (date.contains("月")) {
			date.replaceAll("月", "-");
		} else if (date.contains("日")) {
			date.replaceAll("日", "-");
		}
		// Logs the date string under the tag replaceDate and returns it.
		Log.e("replaceDate", date);
		return date;
	}

}
