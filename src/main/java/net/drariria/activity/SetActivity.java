/*
 * Settings screen that routes taps on its rows to other screens, to closing, or to an exit
 * confirmation. The exit row builds a dialog whose two buttons use this same onClick, so btnCancle
 * dismisses it and btnSure dismisses it, asks MainActivity (if it has an instance) to tear down,
 * and finishes this screen. The sound checkbox reads and writes the "checked_notice" boolean in
 * the "switch" preferences, which defaults to true. A new-version badge is shown when
 * MainActivity.hasNewPublish is set.
 */
package net.drariria.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.utils.PreferenceUtil;

public class SetActivity extends BaseActivity implements GlobalConstant,CompoundButton.OnCheckedChangeListener{
	private ImageView ivBack;
	private TextView tvTitle;
	private RelativeLayout rlExit;
	private ImageView badge_new_version;
	private RelativeLayout rlModifyPwd,rl_aboutus;
	private CheckBox cbSound;
	/**
	 * Kept as a field so the confirm and cancel taps, which arrive later through onClick, can
	 * dismiss it.
	 */
	Dialog dialogExit ;
    private RelativeLayout rl_msg_notice;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_set);
	}

	@Override
	protected void findViewById() {
		ivBack=(ImageView) findViewById(R.id.back_img);
		tvTitle=(TextView) findViewById(R.id.title_tv);
		rlExit=(RelativeLayout) findViewById(R.id.rl_exit);
		rlModifyPwd = (RelativeLayout)findViewById(R.id.rl_modify_pwd);
		rl_aboutus = (RelativeLayout)findViewById(R.id.rl_aboutus);
		rl_msg_notice=(RelativeLayout)findViewById(R.id.rl_msg_notice);
		badge_new_version = (ImageView)findViewById(R.id.badge_new_version);
		cbSound=(CheckBox) findViewById(R.id.switch_sound);
		// The flag is checked only once, when the views are bound, so a later change is not picked
		// up while this screen is open.
		if (MainActivity.hasNewPublish) {
			badge_new_version.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			this.finish();
			break;
		case R.id.rl_msg_notice:
			Intent intent=new Intent(this,MessageNoticeActivity.class);
			this.startActivity(intent);
			break;
		case R.id.rl_modify_pwd:
			Intent myInent = new Intent(SetActivity.this, ModifyPasswdActivity.class);
			startActivity(myInent);
			break;
		case R.id.rl_aboutus:
			Intent intentAbout = new Intent(SetActivity.this, AboutUsActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.rl_exit:
			// A new dialog is built on each tap of the exit row.
			dialogExit = new Dialog(this,R.style.Custom_Progress);
			View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
			dialogExit.setContentView(viewDialog);
			Button btnSure= (Button) viewDialog.findViewById(R.id.btnSure);
			Button btnCancle= (Button) viewDialog.findViewById(R.id.btnCancle);
			// Both buttons reuse this listener, so their ids are handled by the btnCancle and
			// btnSure cases below.
			btnSure.setOnClickListener(this);
			btnCancle.setOnClickListener(this);
			dialogExit.show();
			break;
		case R.id.btnCancle:
			if(dialogExit!=null){
				dialogExit.dismiss();
			}
			break;
		case R.id.btnSure:
			if(dialogExit!=null){
				dialogExit.dismiss();
			}
			// MainActivity may have no live instance; the teardown call is skipped then, and this
			// screen still finishes.
			if(MainActivity.getInstance()!=null){
				MainActivity.getInstance().destorySelf(false,this);
			}
			this.finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
		tvTitle.setText(getResources().getText(R.string.set));
		ivBack.setVisibility(View.VISIBLE);
		// Defaults to true, so sound counts as on until the user turns it off.
		boolean isNotice=PreferenceUtil.getPrefBoolean(context, "switch", 0, "checked_notice",true);
		cbSound.setChecked(isNotice);
	}

	@Override
	protected void setListener() {
		rlModifyPwd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlExit.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
		rl_msg_notice.setOnClickListener(this);
		cbSound.setOnCheckedChangeListener(this);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.switch_sound:
			// The stored value always equals isChecked, so the preference matches the checkbox.
			if(isChecked){
				//开启通知声音
				PreferenceUtil.setPrefBoolean(context, "switch", 0, "checked_notice",true);
			}else{
				PreferenceUtil.setPrefBoolean(context, "switch", 0, "checked_notice",false);
			}
			break;

		default:
			break;
		}
	}
}
