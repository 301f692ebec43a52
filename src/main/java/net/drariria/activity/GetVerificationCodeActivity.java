/*
 * Phone verification before registration: the user enters a phone number, asks the server to send
 * a code, types the code or has it filled in, then moves on to RegistActivity. Sending registers
 * an SMS broadcast receiver that takes the first standalone six-digit number from incoming
 * messages that contain a fixed keyword. The receiver passes that number through handler, which
 * writes it into the code field. A text watcher allows the next step only while the code is six
 * characters long. After a successful send, showButtonMessage runs a once-per-second countdown on
 * the send button. The agreement line's trailing link opens RegLicenseActivity.
 */
package net.drariria.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drariria.R;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

/**
 * 验证码
 */
public class GetVerificationCodeActivity extends BaseActivity {
	private EditText ed_moble_no;
	private EditText ed_verification_code;// 验证码
	private Button btn_verification_no;
	private Button btn_submit; // 提交
	private TextView title_tv;
	private ImageView back_img;
	/**
	 * Seconds left on the resend countdown, lowered by one on each tick.
	 */
	private int leftTime;
	/**
	 * The launching intent, kept so that submit can forward its atSchool and userType extras.
	 */
	private Intent getIntent;
	private TextView tvAgreement;
	/**
	 * Exactly six digits, with look-behind and look-ahead that rule out a neighbouring digit; in
	 * "code 123456 ref 1234567" only 123456 matches, and no six digits are taken from the
	 * seven-digit run.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	/**
	 * Set by the text watcher, and true only while the trimmed code length is 6.
	 */
	private Boolean nextBoolean = false;
	private BroadcastReceiver smsReceiver;
	private IntentFilter filter;
	/**
	 * When true, the next countdown tick sets leftTime to 0, which ends the countdown one tick
	 * later.
	 */
	private Boolean booleanFinish = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getverification);
		getIntent = getIntent();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.title_xiaoyou_no);
		btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
		ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:// 返回
			finish();
			break;
		case R.id.btn_verification_no:// 发送验证码
			String phoneNum = ed_moble_no.getText().toString().trim();
			if (phoneNum.isEmpty() || phoneNum.equals("")) {
				CommUtil.showToastMessage(context,
						getString(R.string.please_input_phone));
				return;
			}
			// Needs exactly 11 characters with a leading '1'; for example "13800000000" passes and
			// "23800000000" fails.
			if (!phoneNum.startsWith("1") || !(phoneNum.length() == 11)) {
				CommUtil.showToastMessage(context, "手机号格式不正确");
				return;
			}
			String smsAction = "android.provider.Telephony.SMS_RECEIVED";
			filter = new IntentFilter(smsAction);
			// Maximum priority puts this receiver as early as possible among receivers of the
			// ordered SMS broadcast.
			filter.setPriority(Integer.MAX_VALUE);
			// The receiver from an earlier send is removed before it is replaced, so only one is
			// registered and onDestroy only has to unregister the current one.
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
			}
			smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null) {
						Bundle bundleMsg = intent.getExtras();
						if (bundleMsg != null
								&& bundleMsg.containsKey("pdus")) {
							// "pdus" holds one raw byte array per message part, and each is
							// decoded with SmsMessage.createFromPdu.
							Object[] objs = (Object[]) bundleMsg.get("pdus");
							if (objs != null) {
								for (Object obj : objs) {
									byte[] pdu = (byte[]) obj;
									SmsMessage sms = SmsMessage
											.createFromPdu(pdu);
									String message = sms.getMessageBody();
									// A part without the keyword returns from onReceive, so later
									// parts in the same broadcast are not looked at.
									if (!message.contains("校柚")) {
										return;
									}else{
										String from = sms.getOriginatingAddress();
										if (!TextUtils.isEmpty(from)) {
											String code = patternCode(message);
											if (!TextUtils.isEmpty(code)) {
												// The code goes through handler, whose case 1 writes
												// it into ed_verification_code.
												Message msg = new Message();
												msg.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString(
														"messagecode", code);
												msg.setData(bundle);
												handler.sendMessage(msg);
											}
										}
									}
								}
							}
						}
					}
				}
			};
			// 注册广播接收
			registerReceiver(smsReceiver, filter);
			// The receiver is registered before the request goes out, so a reply SMS that arrives
			// quickly is still caught.
			sendSmsCode(phoneNum);
			break;
		case R.id.btn_submit: // 提交
			// Submit does nothing until the code field holds six characters.
			if (nextBoolean) {
				Intent intent = new Intent(GetVerificationCodeActivity.this,
						RegistActivity.class);
				intent.putExtra("atSchool",
						getIntent.getIntExtra("atSchool", 0));
				intent.putExtra("userType", getIntent.getIntExtra("userType", 1));
				String phone = ed_moble_no.getText().toString();
				// An empty phone field stops navigation with no message, and the phone format is
				// not checked again here.
				if (phone == null || phone.equals("")) {
					return;
				}
				intent.putExtra("phoneNum", ed_moble_no.getText().toString()
						.trim());
				intent.putExtra("iphoneCode", ed_verification_code.getText()
						.toString().trim());
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void processLogic() {
		ed_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any six characters after trimming count, not only digits; the button background
				// shows whether the next step is available.
				if (s != null && s != "" && s.toString().trim().length() == 6) {
					nextBoolean = true;
					btn_submit.setBackground(getResources().getDrawable(
							R.drawable.bg_btn_login));
				} else {
					btn_submit.setBackground(getResources().getDrawable(
							R.drawable.bg_btn_login_pressed));
					nextBoolean = false;
				}
			}
		});
		String s1 = "点击【下一步】，即代表你已经阅读并同意用户使用协议";
		// Both spans cover the last six characters, which are the same text given to
		// MyClickableSpan, so changing the end of s1 means changing this offset too.
		int len = s1.length();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(s1);
		ssBuilder.clearSpans();
		MyClickableSpan clickableSpan = new MyClickableSpan(this, "用户使用协议");
		BackgroundColorSpan spanWhite = new BackgroundColorSpan(0);
		ForegroundColorSpan spanGreen = new ForegroundColorSpan(Color.RED);
		ssBuilder.setSpan(spanGreen, len - 6, len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssBuilder.setSpan(clickableSpan, len - 6, len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(ssBuilder);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_verification_no.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Message what 1 carries the extracted code in its data under "messagecode".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String codeMsg = msg.getData().getString("messagecode");
				ed_verification_code.setText(codeMsg);
				break;
			}
		}
	};

	/**
	 * Each call schedules one tick 1000 ms later, and each tick shows leftTime, lowers it and
	 * calls this method again; starting from 60, the labels run 60 down to 1, and the tick for 0
	 * re-enables the button about 61 seconds after the first call.
	 */
	private void showButtonMessage(int s) {
		leftTime = s;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (leftTime >= 1) {
					btn_verification_no.setText(new StringBuilder(String
							.valueOf(leftTime)).append("秒后可重发").toString());
					leftTime--;
					if (booleanFinish) {
						leftTime = 0;
					}
					showButtonMessage(leftTime);
				} else {
					btn_verification_no.setEnabled(true);
					btn_verification_no.setText(getString(R.string.get_verification_no));
					btn_verification_no.setBackground(getResources().getDrawable(R.drawable.yz_ok));
				}
			}
		}, 1000);
	}

	private class MyClickableSpan extends ClickableSpan {
		private String str;
		private Context context;

		public MyClickableSpan(Context context, String str) {
			this.str = str;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(GetVerificationCodeActivity.this,
					RegLicenseActivity.class);
			startActivity(intent);
		}

		/**
		 * Draws the link with no underline and in the fixed color #81C756.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#81C756"));
		}
	}

	/**
	 * 正则匹配短信中第一个独立的6位数字验证码
	 */
	private String patternCode(String patternContent) {
		// Returns null for empty content or when there is no match, and the receiver checks the
		// result with TextUtils.isEmpty.
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;
	}

	/**
	 * 发送短信验证码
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
				// On failure the toast appears and the button stays enabled; on success the
				// 60-second countdown starts and the button gets the yz_no background.
				if (!(paramObject instanceof Common)) {
					CommUtil.showToastMessage(context, paramObject.toString());
				} else {
					showButtonMessage(60);
					btn_verification_no.setBackground(getResources().getDrawable(R.drawable.yz_no));
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if a send registered a receiver during this activity's life.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}

}
