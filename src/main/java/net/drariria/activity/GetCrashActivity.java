/*
 * Shows the withdrawal screen for a balance passed in as the "money" float extra, with buttons to
 * start a withdrawal or view past ones. A withdrawal opens GetCrashApplyActivity only when the
 * balance is above zero. The history button always opens UserApplyWithDrawHistoryActivity.
 */
package net.drariria.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.utils.CommUtil;

/**
 * 提现
 *
 */
public class GetCrashActivity extends BaseActivity {

	private float totalMoney;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_get_crash);
		// Defaults to 0 when the extra is missing, which later blocks a withdrawal.
		totalMoney =getIntent().getFloatExtra("money",0);
	}
	
	@Override
	protected void findViewById() {
		
		ImageView backImg =(ImageView) findViewById(R.id.back_img);
		TextView title_tv =(TextView) findViewById(R.id.title_tv);
		Button btnGetCrash =(Button) findViewById(R.id.btnGetCrash);
		Button btnHistoryGetCrash =(Button) findViewById(R.id.btnHistoryGetCrash);
		
		title_tv.setText(getString(R.string.getcrash_title));
		title_tv.setVisibility(View.VISIBLE);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(this);
		btnGetCrash.setOnClickListener(this);
		btnHistoryGetCrash.setOnClickListener(this);
	}
	
	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
	
	}

	@Override
	public void onClick(View view) {
		Intent intent =null;
		Intent intentHistory =null;
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btnGetCrash:	
			// A zero, negative or missing balance shows the no-money toast instead of opening the
			// apply screen.
			if (totalMoney<=0) {
				CommUtil.showToastMessage(this, getString(R.string.no_money));
			}else {
				intent = new Intent (this,GetCrashApplyActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnHistoryGetCrash:	
			intentHistory = new Intent (this,UserApplyWithDrawHistoryActivity.class);
			startActivity(intentHistory);
			break;
		}
		
	}

	
}
