/*
 * Hosts a TransmitMainFragment that works on the message passed in the "messageInfo" extra, with a
 * cancel button that closes the screen. The fragment gets a reference to this activity and can
 * read the message through getMessageInfo. Other code can reach the running activity through the
 * static getInstance.
 */
package net.drariria.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.fragment.TransmitMainFragment;
import net.drariria.model.MessageModel;

public class TransmitActivity extends FragmentActivity implements
		GlobalConstant, View.OnClickListener {

	/**
	 * Set on each resume and cleared on destroy, so getInstance returns null before the first
	 * resume and after the activity is destroyed.
	 */
	private static TransmitActivity instance = null;

	private TransmitMainFragment mTransmitMainFragment;
	private FragmentManager mFragmentManager;

	private TextView title_tv;
	private TextView cancel_tv;
	String infotype = "";

	private MessageModel messageinfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transmitactivity_main);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public static TransmitActivity getInstance() {
		return instance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancle_tv:
			finish();
			break;

		default:
			break;
		}
	}

	private void init() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		cancel_tv = (TextView) findViewById(R.id.cancle_tv);
		cancel_tv.setOnClickListener(this);

		messageinfo = (MessageModel) getIntent().getSerializableExtra(
				"messageInfo");
		infotype = getIntent().getStringExtra("infotype");

		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (mTransmitMainFragment == null) {
			mTransmitMainFragment = new TransmitMainFragment();
			// Handing the fragment this activity lets it call getMessageInfo.
			mTransmitMainFragment.setTransmitActivity(this);
			transaction.add(R.id.center_layout, mTransmitMainFragment);
		} else {
			transaction.show(mTransmitMainFragment);
		}
		// Committing with state loss allowed avoids an exception if state has already been saved,
		// at the cost that this change may not survive a restore.
		transaction.commitAllowingStateLoss();

	}

	public MessageModel getMessageInfo() {
		return messageinfo;
	}
}
