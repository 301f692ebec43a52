/*
 * Changes the logged-in user's password. It checks the current, new and repeated entries, then
 * sends MD5 hashes of the old and new passwords with the user id and token as a "modifyPasswd"
 * request. A Common result counts as success: the new hash is stored in preferences and a dialog
 * whose button closes the activity is shown. Any other result is shown as a toast. The user id and
 * token are read once in loadViewLayout and reused for the request.
 */
package net.drariria.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.MD5Util;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

/**
 * 修改密码
 */
public class ModifyPasswdActivity extends BaseActivity {
	private ImageView back_img;
	private TextView title_tv;
	private EditText etCurrntPwd,etNewPwd,etRepeat;
	private String userId;
	private String token;
	private Engine engine;
	private Dialog dlalog;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_modify_pwd);
		engine = Engine.getInstance();
		userId =engine.getUserId(this);
		token = engine.getToken(this);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.modify_password));
		etCurrntPwd = (EditText) findViewById(R.id.et_current_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etRepeat = (EditText) findViewById(R.id.et_new_pwd_repeat);
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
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
		case R.id.btnSubmit:
			String currentPwd = etCurrntPwd.getText().toString().trim();
			String newPwd = etNewPwd.getText().toString().trim();
			String repeat = etRepeat.getText().toString().trim();
			// Checks run in order and the first failure shows its toast and stops; trimmed lengths
			// must be 6–18 for the current password and 6–12 for the new and repeat, so a
			// 15-character new password fails with the 12-character message.
			if (TextUtils.isEmpty(currentPwd)) {
				CommUtil.showToastMessage(context, "当前密码不能为空");
			}else if (currentPwd.length() <6) {
 				CommUtil.showToastMessage(this, "最小长度为6位");
			}else if (currentPwd.length() > 18) {
				CommUtil.showToastMessage(this, "最大长度为18位");
			}else if (TextUtils.isEmpty(newPwd)) {
 				CommUtil.showToastMessage(this, "新密码不能为空");
			}else if (newPwd.length() <6) {
 				CommUtil.showToastMessage(this, "最小长度为6位");
			}else if (newPwd.length() > 12) {
				CommUtil.showToastMessage(this, "最大长度为12位");
			}else if (TextUtils.isEmpty(repeat)) {
				CommUtil.showToastMessage(context, "再次输入密码不能为空");
			}else if (repeat.length() <6) {
 				CommUtil.showToastMessage(this, "最小长度为6位");
			}else if (repeat.length() > 12) {
				CommUtil.showToastMessage(this, "最大长度为12位");
			}else if (!repeat.equals(newPwd)) {
				CommUtil.showToastMessage(this, "新密码两次不一致");
			}else{
				modifyPasswd(currentPwd, newPwd);
			}
			break;
		}
	}
	/**
	 * 修改密码的请求数据
	 * @param oldPasswd
	 * @param newPasswd
	 */
	private void modifyPasswd(String oldPasswd, final String newPasswd){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "modifyPasswd";
		vo.context = this;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Only MD5 hashes go into the request map, never the typed text.
		vo.requestDataMap.put("oldPasswd", MD5Util.getMD5(oldPasswd));
		vo.requestDataMap.put("newPasswd", MD5Util.getMD5(newPasswd));
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		showProgressDialog("正在提交...");
		super.getDataFromServer(vo, new DataCallback<Object>(){
			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				// Any result that is not a Common is treated as an error and its toString text
				// shown to the user.
				if(object instanceof Common){
					// Saving the new hash under user_info/user_pwd keeps the stored credential in
					// line with the server after the change.
					PreferenceUtil.setPrefString(context, "user_info"
							, Context.MODE_PRIVATE, "user_pwd", MD5Util.getMD5(newPasswd));
					dialogModifyPwd();
				}else{
					CommUtil.showToastMessage(context, object.toString());
				}
			}
			@Override
			public void processView() {
				// Closes the progress dialog on this path too, so it is closed whichever callback
				// runs.
				closeProgressDialog();
			}
		});
	}
	@Override
	protected void setListener() {

	}
	private void dialogModifyPwd(){
		dlalog = new Dialog(this,R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_modify_pwd, null);
		dlalog.setContentView(view);
		Button btnFinish = (Button) view.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The activity finishes only from the dialog button, after the dialog is
				// dismissed.
				if (dlalog != null) {
					dlalog.dismiss();
					finish();
				}
			}
		});
 		dlalog.show();
 	}
}
