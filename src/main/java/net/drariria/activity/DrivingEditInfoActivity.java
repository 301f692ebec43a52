/*
 * Collects a user's application details for a financing item, checks them field by field, and
 * posts them as a "preApply" request. The base class drives the hooks: loadViewLayout,
 * findViewById, processLogic, then setListener. processLogic fills the phone field from the
 * launching intent, and the school and entrance date from stored preferences. The school comes
 * back from ChoiceSchoolActivity through onActivityResult, and the entrance date comes from a date
 * picker that also records a seconds-based timestamp. On a successful response the activity sets
 * result code 1 and finishes, which DrivingReserveActivity checks before reloading its data.
 */
package net.drariria.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.IDCardUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

public class DrivingEditInfoActivity extends BaseActivity implements GlobalConstant,View.OnClickListener{
	private ImageView back_img;
	private TextView title_tv;
	private TextView learn_net;
	private EditText editName,editPhonenum,editIdcard,editLearnid, editLearnpwd;
	private TextView editEntratime;
	private TextView editSchool;
	private Button submitBtn;
	Engine engine;
	private String schoolName,entratime,phoneNum,financingId;
	/**
	 * Entrance date in seconds since the epoch, written only by MyDatasetListener when a date is
	 * accepted; while it is zero, shoWDatePickerDialog opens on the calendar's date instead.
	 */
	private long entranceTime;
	/**
	 * Captured once in processLogic, so the picker's default date is the day the screen was
	 * opened.
	 */
	private Calendar calendar ; 
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_info);
	}

	@Override
	protected void findViewById() {
		back_img 	= (ImageView) findViewById(R.id.back_img);
		title_tv 	= (TextView)findViewById(R.id.title_tv);
		learn_net   = (TextView) findViewById(R.id.learn_net);
		
		editName 	  = (EditText) findViewById(R.id.edit_name);
		editSchool 	  = (TextView) findViewById(R.id.edit_school);
		editEntratime = (TextView) findViewById(R.id.edit_entratime);
		editPhonenum  = (EditText) findViewById(R.id.edit_phonenum);
		editIdcard 	  = (EditText) findViewById(R.id.edit_idcard);
		editLearnid   = (EditText) findViewById(R.id.edit_learnid);
		editLearnpwd  = (EditText) findViewById(R.id.edit_learnpwd);
		submitBtn     = (Button)   findViewById(R.id.submitBtn);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("填写资料");
		engine = engine.getInstance();
		calendar = Calendar.getInstance(); 
		// financingId is only forwarded to the request; phoneNum only seeds the field, and the
		// submitted value is whatever the field holds at submit time.
		phoneNum =  getIntent().getStringExtra("phoneNum");
		financingId = getIntent().getStringExtra("financingId");
		editPhonenum.setText(phoneNum);
		
		schoolName  = PreferenceUtil.getPrefString(this, "user_info", 0, "user_school_name","");
		// The stored entrance time is treated as seconds and multiplied by 1000 for Date, e.g.
		// 1500000000 becomes 1500000000000 ms; an empty preference leaves the field blank.
		entratime = PreferenceUtil.getPrefString(this, "user_info", 0, "entrance_time","");
		if(!entratime.equals("")){
			long longtime = Long.valueOf(""+entratime);
			// Produces zero-padded text such as 2017年09月01日, the same pattern the submit handler
			// parses back.
			SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日");
			String times = sdr.format(new Date(longtime * 1000L));
			editEntratime.setText(times);
		}
		editSchool.setText(schoolName);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		learn_net.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		editEntratime.setOnClickListener(this);
		editSchool.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled, including the ones that open another
		// screen or a dialog.
		CommUtil.hideSoftKeybord(DrivingEditInfoActivity.this);
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.edit_school:
              
			Intent intentSchool = new Intent(this,ChoiceSchoolActivity.class);
			// Request code 10 is the one onActivityResult matches to fill the school field.
			startActivityForResult(intentSchool, 10);
			break;
		case R.id.edit_entratime:
			shoWDatePickerDialog(editEntratime);
			break;
		case R.id.learn_net:
			Intent intent = new Intent(DrivingEditInfoActivity.this,LearnNetActivity.class);
			startActivity(intent);
			break;
		// Fields are checked in screen order; the first empty or invalid one shows a toast and
		// returns, so nothing is sent until all of them pass.
		case R.id.submitBtn:
			String realName = editName.getText().toString();
			if(realName.equals("")){
				CommUtil.showToastMessage(this, "姓名不能为空");
				return ;
			}
			
			String schoolEdit = editSchool.getText().toString();
			if(schoolEdit.equals("")){
				CommUtil.showToastMessage(this, "学校名称不能为空");
				return ;
			}else {
				schoolName = schoolEdit;
			}
			
			// The picker writes unpadded text like 2017年9月1日, which still parses because
			// SimpleDateFormat ignores the count of numeric pattern letters when parsing; if
			// parsing fails, entratime stays null and 0 is sent.
			SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日");
			Date entratime = null;
			String editTime = editEntratime.getText().toString();
			if(editTime.equals("")){
				CommUtil.showToastMessage(this, "入学时间不能为空");
				return ;
			}else {
				try {
					entratime = sdr.parse(editTime.toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		
			String phoneEdit = editPhonenum.getText().toString();
			if(phoneEdit.equals("")){
				CommUtil.showToastMessage(this, "电话号码不能为空");
				return ;
			}else {
				phoneNum = phoneEdit;
			}
			
			String idCardNum = editIdcard.getText().toString();
			if(idCardNum.equals("")){
				CommUtil.showToastMessage(this, "身份证号码不能为空");
				return ;
			}else{
				// IDCardValidate returns an empty string for a valid number; any other text is
				// shown to the user as the reason.
				String idToast = IDCardUtil.IDCardValidate(idCardNum);
				if(!idToast.equals("")){
					CommUtil.showToastMessage(this, idToast);
					return ;
				}
			}

			String xuexinAccount = editLearnid.getText().toString();
			if(xuexinAccount.equals("")){
				CommUtil.showToastMessage(this, "学信号不能为空");
				return ;
			}
			String xuexinPasswd = editLearnpwd.getText().toString();
			if(xuexinPasswd.equals("")){
				CommUtil.showToastMessage(this, "学信号密码不能为空");
				return ;
			}
			// The parsed date is sent as whole seconds; this value comes from the text field, not
			// from the entranceTime field.
			preApplyDate(  realName, schoolName, idCardNum, entratime == null ? 0 : entratime.getTime()/1000L, phoneNum, financingId, xuexinAccount, xuexinPasswd);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the school picker's request code is handled, and the result code is not checked; a
		// null intent keeps the current school text.
		if(requestCode == 10){
			if(data != null){
				editSchool.setText(data.getStringExtra("schoolName"));
			}
		}
	}

	/**
	 * Builds the preApply request from the session userId and token from Engine plus the eight
	 * form values, and shows a progress dialog until a callback runs. A Common result counts as
	 * success: result code 1 is set and the screen closes. Any other object is shown to the user
	 * via its toString().
	 */
	private void preApplyDate(String realName,String schoolName,String idCardNum,long entranceTime,String phoneNum,String financingId,String xuexinAccount,String xuexinPasswd){
		showProgressDialog("正在提交....");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "preApply";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("realName", realName);
		vo.requestDataMap.put("schoolName", schoolName);
		vo.requestDataMap.put("idCardNum", idCardNum);
		vo.requestDataMap.put("entranceTime", entranceTime+"");
		vo.requestDataMap.put("phoneNum",phoneNum);
		vo.requestDataMap.put("financingId",financingId);
		vo.requestDataMap.put("xuexinAccount", xuexinAccount);
		vo.requestDataMap.put("xuexinPasswd", xuexinPasswd);
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
					if(paramObject instanceof Common){
						setResult(1);
						finish();
					}else{
						CommUtil.showToastMessage(DrivingEditInfoActivity.this, paramObject.toString());
					}
			}
			@Override
			public void processView() {
				// The dialog is closed here as well, so it is dismissed whichever callback runs.
				closeProgressDialog();
			}
		});
	}

	private void shoWDatePickerDialog(final TextView textView){
		if(textView.getId() == R.id.edit_entratime){
			DatePickerDialog dialog;
			// Reopens at the last accepted date. The stored seconds are formatted as yyyy-MM-dd
			// and sliced by position, e.g. "2017-09-01" gives year 2017, month 9 and day 1. The
			// month is reduced by one because DatePickerDialog months are zero-based.
			if(entranceTime != 0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String ntime = sdf.format(new Date(entranceTime * 1000L));
				int  year = Integer.parseInt(ntime.subSequence(0, 4).toString());
				int  month = Integer.parseInt(ntime.subSequence(5, 7).toString());
				int  day = Integer.parseInt(ntime.subSequence(8, 10).toString());
				dialog =  new DatePickerDialog(DrivingEditInfoActivity.this,new MyDatasetListener(textView), year, month-1, day);	
			}else {
				dialog =  new DatePickerDialog(DrivingEditInfoActivity.this,new MyDatasetListener(textView), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
			}
			dialog.show();
		}
	}
	
	/**
	 * Rejects dates after the current moment with a toast, leaving the field and entranceTime
	 * unchanged. Otherwise it shows the date with unpadded month and day, and for the entrance
	 * field it stores midnight of that day in seconds.
	 */
	class MyDatasetListener implements DatePickerDialog.OnDateSetListener{
		TextView textView;
		long dataLong;
		public MyDatasetListener (TextView textView) { 
			this.textView = textView;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so one is added; e.g. (2017, 8, 1) builds "2017-9-1".
			String date = String.valueOf(year)+"-" +String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
			//这里使用毫秒 java参数都是毫秒
			try {
				long setday = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
				long nowday = new Date().getTime();
				// Midnight of the chosen day is compared with the current instant, so today is
				// accepted.
				if(setday > nowday){
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT).show();
				}else{
					textView.setText(String.valueOf(year)+"年" +String.valueOf(monthOfYear+1)+"月"+String.valueOf(dayOfMonth)+"日");
					SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
					if(textView.getId() == R.id.edit_entratime){
						// Seconds, matching the unit the picker's default-date code multiplies
						// back by 1000.
						entranceTime = sdf.parse(date).getTime()/1000L;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
