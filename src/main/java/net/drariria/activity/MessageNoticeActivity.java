/*
 * Shows two checkboxes for new-message sound and vibration and keeps them in step with the
 * "switch" preferences under the keys checked_sound and checked_vibrate. The stored values are
 * loaded into the boxes during setup, and each later toggle writes the new state straight back.
 * Sound defaults to on and vibration to off when nothing is stored yet.
 */
package net.drariria.activity;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.utils.PreferenceUtil;

public class MessageNoticeActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private ImageView back_img;
	private TextView title_tv;
	private CheckBox cbSound;
	private CheckBox cbVirate;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_message_notice);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView)findViewById(R.id.title_tv);
		cbSound = (CheckBox)findViewById(R.id.switch_sound);
		cbVirate = (CheckBox)findViewById(R.id.switch_vibrate);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.new_msg_notice);
		
		boolean tagSound = PreferenceUtil.getPrefBoolean(context, "switch", 
				Context.MODE_PRIVATE, "checked_sound", true);
		boolean tagVibrate = PreferenceUtil.getPrefBoolean(context, "switch", 
				Context.MODE_PRIVATE, "checked_vibrate", false);
		cbSound.setChecked(tagSound);
		cbVirate.setChecked(tagVibrate);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		// This activity is the listener for both boxes; onCheckedChanged tells them apart by view
		// id.
		cbSound.setOnCheckedChangeListener(this);
		cbVirate.setOnCheckedChangeListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch stores isChecked under the key of the box that changed, so the preference
		// always mirrors the box; other view ids are ignored.
		switch (buttonView.getId()) {
		case R.id.switch_sound:
			if(isChecked){
				PreferenceUtil.setPrefBoolean(context, "switch", 
						Context.MODE_PRIVATE, "checked_sound", true);
			}else{
				PreferenceUtil.setPrefBoolean(context, "switch", 
						Context.MODE_PRIVATE, "checked_sound", false);
			}
			break;
        case R.id.switch_vibrate:
        	if(isChecked){
        		PreferenceUtil.setPrefBoolean(context, "switch", 
						Context.MODE_PRIVATE, "checked_vibrate", true);
			}else{
				PreferenceUtil.setPrefBoolean(context, "switch", 
						Context.MODE_PRIVATE, "checked_vibrate", false);
			}
			break;
		default:
			break;
		}
		
	} 
}
