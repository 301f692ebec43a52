/*
 * Drives a password-reset screen where the user enters a mobile number, requests an SMS code,
 * types that code and a new password, then submits. Three text watchers set one validity flag per
 * field and call showBackGround, which recolors the submit button only when the combined canSubmit
 * flag changes. An SMS broadcast receiver is registered in onCreate and unregistered in onDestroy;
 * it pulls a six-digit code out of matching messages and posts it through handler, which fills the
 * code field. Both requests go through getDataFromServer. A successful code request starts a
 * 60-second countdown on the request button, and a successful reset shows a dialog whose button
 * closes the screen.
 */
package net.drariria.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.MD5Util;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Holds the result dialog so that its button listener can dismiss it. It is replaced on every
	 * dialogModifyPwd call.
	 */
	private Dialog dlalog;
	
	private ImageView back;
	
	private TextView title_tv;
	
	private EditText ed_verification_code;
	
	private EditText ed_pwd;
	
	private Button btn_verification_no;
	
	private EditText ed_moble_no;
	
	private Button btn_submit;

    private BroadcastReceiver smsReceiver;
    
    /**
     * Matches exactly six consecutive digits with no digit directly before or after them. In the
     * text "code 123456." it yields 123456, but a seven-digit run such as 1234567 yields no match.
     */
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
    
    /**
     * Seconds left in the resend countdown. showButtonMessage lowers it by one each second.
     */
    private int leftTime;
    
    private Engine engine;
    
    /**
     * Set to true once a code taken from an incoming SMS has been written into the code field.
     */
    private boolean hasGetCode = false;
    
    /**
     * The per-field flags start as false and each watcher assigns true or false, so they are never
     * null when showBackGround unboxes them.
     */
    private Boolean isMobileValid = false;
    
    private Boolean isCodeValid = false;
    
    private Boolean isPwdValid = false;
    
    /**
     * True only while the mobile, code and password flags are all true. onClick ignores the submit
     * button while it is false.
     */
    private Boolean canSubmit = false;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initView();
		toRegistBoradCast();
		
		ed_moble_no.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
    			
    			// Only the trimmed length is counted, so any 11-character input marks the number
    			// valid. The leading-1 check happens on click.
    			if (s != null && s.toString().trim().length() == 11) {
    				
    				isMobileValid = true;
    				
    			}else {
    				
    				isMobileValid = false;
    				
    			}
    			
    			showBackGround();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		ed_verification_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
    			
    			// Exactly six trimmed characters, the same length that the SMS pattern extracts.
    			if (s != null && s.toString().trim().length() == 6) {
    				
    				isCodeValid = true;
    				
    			}else {
    				
    				isCodeValid = false;
    				
    			}
    			
    			showBackGround();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		ed_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
    			
    			// Six or more characters count as valid here. The 18-character upper limit is
    			// enforced only on submit.
    			if (s != null && s.toString().trim().length() >= 6) {
    				
    				isPwdValid = true;
    				
    			}else {
    				
    				isPwdValid = false;
    				
    			}
    			
    			showBackGround();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	
	}
	
	public void doBack(View view) {
		finish();
	}
	
	
	
    /**
     * Created while the activity is constructed on the main thread, so the posted code message and
     * the countdown runnables run where views may be changed.
     */
    private Handler handler = new Handler(){
    	
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			// The SMS receiver sends what == 1 with the code under "messagecode". Calling setText
			// also fires the code field's watcher, which updates isCodeValid.
			case 1:
				
				hasGetCode = true;
				
				String codeMsg = msg.getData().getString("messagecode");

				ed_verification_code.setText(codeMsg);
				

				break;

			default:
				break;
			}
		}
    	
    };
    

    
    /**
     * Binds the views and click listeners. onCreate calls it before attaching the text watchers,
     * because they use the fields assigned here.
     */
    private void initView() {
    	
    	//标题
    	title_tv = (TextView) findViewById(R.id.title_tv);
    	
    	//验证码
    	ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
    	
    	//密码
    	ed_pwd = (EditText) findViewById(R.id.ed_pwd);
    	
    	//获取验证码按钮
    	btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
    	
    	title_tv.setText(R.string.reset_pwd);
    	
    	back = (ImageView) findViewById(R.id.back_img);
    	
    	btn_submit = (Button) findViewById(R.id.btn_submit);
    	
    	ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);
    	
    	back.setVisibility(View.VISIBLE);
    	
        back.setOnClickListener(this);
        
        btn_verification_no.setOnClickListener(this);
        
        btn_submit.setOnClickListener(this);
    	
    }
    
    /**
     * Remembers the canSubmit value that was last drawn, so the background is swapped only when
     * that value changes.
     */
    boolean flagLast = false;
    
    void showBackGround() {
    	
		canSubmit = isMobileValid && isCodeValid && isPwdValid;
		
    	// XOR is true only when the new state differs from the drawn one. For example, when the
    	// third field becomes valid, false ^ true swaps in bg_btn_login and stores true. Later
    	// keystrokes that keep every field valid then leave the background alone.
    	if (flagLast ^ canSubmit) {
    		
    		if (canSubmit) {
    			btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_btn_login));
    		}else {
    			btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_btn_login_pressed));
    		}
    		
    		flagLast = canSubmit;
    		
    	}
	}
    

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		
		case R.id.btn_verification_no: { //获取验证码
			
			String phoneNum = ed_moble_no.getText().toString().trim();
			if(phoneNum.isEmpty() || phoneNum.equals("")){
				CommUtil.showToastMessage(context,getString(R.string.please_input_phone));
			} else {
				// A code is requested only for input that starts with 1 and is 11 characters long.
				// The other characters are not checked.
				if(phoneNum.startsWith("1") && phoneNum.length() == 11){
					sendSmsCodeForRetrievePass(phoneNum);
				} else {
					CommUtil.showToastMessage(context,"手机号格式不正确");
				}
			}

		}
			break;

		case R.id.btn_submit: {
			
			// Clicks made while canSubmit is false do nothing and show no toast.
			if (canSubmit) {
				
				String strMobleNo = ed_moble_no.getText().toString().trim();
				if(strMobleNo == null || strMobleNo.equals("")){
					 CommUtil.showToastMessage(this,getString(R.string.mobleno));
					 return;
				}
				
				String strVerificationCode = ed_verification_code.getText().toString().trim();
				if(strVerificationCode == null || strVerificationCode.equals("")){
					CommUtil.showToastMessage(this,getString(R.string.verification_code));
					return;
				}
				
				String strPwd = ed_pwd.getText().toString().trim();
				if(strPwd == null || strPwd.equals("")){
					CommUtil.showToastMessage(this,"密码不能为空");
					return;
				}else{
					int lenPwd = strPwd.length();
					// Only a trimmed password of 6 to 18 characters reaches retrievePasswd. For
					// example, a 19-character password is rejected here even though its watcher
					// marked it valid.
					if(lenPwd < 6 || lenPwd > 18){
						CommUtil.showToastMessage(this,"密码长度不正确");
						return;
					}
				}
				/* 提交数据 */ 
				retrievePasswd(strMobleNo,strPwd,strVerificationCode);
			}

		}
			break;
			
		default:
			break;
		}
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
	}
	
	/**
	 * Returns the first six-digit run in the text. It returns null for empty input or when nothing
	 * matches, and it compiles the pattern again on every call.
	 */
	private String patternCode(String patternContent) {

        if (TextUtils.isEmpty(patternContent)) {
            return null;
        }
        String patternCode = patternCoder;
        Pattern pattern = Pattern.compile(patternCode);
        Matcher matcher = pattern.matcher(patternContent);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
	
	void toRegistBoradCast() {
		
		String smsAction = "android.provider.Telephony.SMS_RECEIVED";
		IntentFilter filter = new IntentFilter();
		filter.addAction(smsAction);
		// SMS_RECEIVED is an ordered broadcast, and the maximum priority asks for delivery ahead
		// of lower-priority receivers. Because the receiver is registered at runtime, it only
		// hears messages while the activity is alive.
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				Bundle bundleMsg = intent.getExtras();
				if (bundleMsg == null) {
					return;
				}

				if (!bundleMsg.containsKey("pdus")) {
					return;
				}
				// The pdus extra is an array of byte arrays, one per segment of the message.
				Object[] objs = (Object[]) bundleMsg.get("pdus");
				if (objs == null) {
					return;
				}

				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();

					// A body without the fixed marker text ends onReceive at once, so any later
					// PDUs in the same broadcast are not examined.
					if (!message.contains("校柚")) {
						return;
					}

					String from = sms.getOriginatingAddress();

					// A code is forwarded only when the sender address is non-empty and the body
					// contains a six-digit run.
					if (!TextUtils.isEmpty(from)) {
						
						String code = patternCode(message);
						
						if (!TextUtils.isEmpty(code)) {
							
							Message msg = new Message();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("messagecode", code);
							msg.setData(bundle);
							// Sent as what == 1, the case in which handleMessage writes the code
							// into the verification field.
							handler.sendMessage(msg);
						}

					}

				}

			}
		};

		registerReceiver(smsReceiver, filter);
	}
	
	
	 /**
     * 请求短信验证码
     * @param phoneNum
     */
    private void sendSmsCodeForRetrievePass(String phoneNum) {
    	
    	CommUtil.showToastMessage(this,"请求了验证码");
    	
		// 数据请求
		RequestVo vo = new RequestVo();
		vo.requestUrl = "sendSmsCodeForRetrievePass";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phoneNum);
		
		
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object param, boolean isSuccess) {
				
				// Any result other than a Common is shown as a toast through its toString. A
				// Common result starts the 60-second resend countdown.
				if (!(param instanceof Common)) {
					CommUtil.showToastMessage(context, param.toString());
				} else {

					showButtonMessage(60);

				}
			}

			@Override
			public void processView() {
			}

		});
    	
    }
    
    /**
     * 重置密码
     * @param phoneNum
     * @param password
     * @param iphoneCode
     */
    private void retrievePasswd(String phoneNum, String password, String iphoneCode) {
		// The number is validated again here. The request is sent only when validateInternet()
		// returns true; otherwise this method does nothing more.
		if (TextUtils.isEmpty(phoneNum)) {
			CommUtil.showToastMessage(context, "手机号不能为空");
		}else if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
			CommUtil.showToastMessage(context, "手机号不正确");
		}else if (validateInternet()) {

			showProgressDialog("正在重置密码....");
			// 数据请求
			RequestVo vo = new RequestVo();
			vo.requestUrl = "retrievePasswd";
			vo.context = context;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("phoneNum", phoneNum);
			// The new password goes through MD5Util.getMD5 before it is put in the request, and
			// the SMS code is sent as phoneCode.
			vo.requestDataMap.put("newPass", MD5Util.getMD5(password));
			vo.requestDataMap.put("phoneCode", iphoneCode);

			super.getDataFromServer(vo, new DataCallback<Object>() {

				@Override
				public void processData(Object param, boolean isSuccess) {

					closeProgressDialog();

					// A Common result counts as success: the dialog button shows the success
					// string, and tapping it finishes the activity. Any other result becomes the
					// button text, and tapping it only dismisses the dialog.
					if (param instanceof Common) {
						
						dialogModifyPwd(getString(R.string.reset_success), true);
						
					}else {
						
						dialogModifyPwd(param.toString(), false);
						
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
     * Shows a single-button dialog labelled with msg. isResetCussess decides whether a tap also
     * finishes the activity.
     */
    private void dialogModifyPwd(String msg,final boolean isResetCussess){
		
		dlalog = new Dialog(ResetPwdActivity.this,R.style.MyDialogStyle);
    	
		View view = LayoutInflater.from(ResetPwdActivity.this).inflate(R.layout.layout_dialog_modify_pwd, null);
    	
    	dlalog.setContentView(view);
    	
    	Button btnFinish = (Button) view.findViewById(R.id.btn_finish);
    	
    	btnFinish.setText(msg);
		
    	btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (dlalog != null) {
					if (isResetCussess) {

						dlalog.dismiss();
						
						finish();
					}else {
						
						dlalog.dismiss();
						
					}

				}
			}

		});
    	
    	dlalog.show();
		
	}
    
    /** 
     * 倒计时效果
     */
	private void showButtonMessage(int seconds) {
		// Counts down by rescheduling itself. Each run, one second later, shows leftTime,
		// decrements it and calls showButtonMessage again. Starting from 60, the button reads 60
		// after one second and 1 after sixty seconds. At the sixty-first second leftTime is 0, so
		// the button is re-enabled with its normal text and background.
		leftTime = seconds;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (leftTime >= 1) {
					btn_verification_no.setText(new StringBuilder(String.valueOf(leftTime)).append("秒后可重发").toString());
					leftTime--;
					showButtonMessage(leftTime);
				} else {
					btn_verification_no.setEnabled(true);
					btn_verification_no.setText(getString(R.string.get_verification_no));
					btn_verification_no.setBackground(getResources().getDrawable(R.drawable.yz_ok));
				}
			}
		}, 1000);
	}
    
    @Override
    protected void onDestroy() {
    	// Unregisters the SMS receiver so that it does not outlive the activity.
    	if(smsReceiver != null){
    		unregisterReceiver(smsReceiver);
    	}
    	super.onDestroy();
    }

}
