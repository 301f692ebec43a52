/*
 * Registration-type chooser: the screen offers "at school" and "not at school" options. Both open
 * GetVerificationCodeActivity with userType 0, and the choice is passed as the atSchool extra: 1
 * for at school, 0 for not at school.
 */
package net.drariria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.drariria.R;

/**
 * 个人注册的选择注册方式
 *
 */
public class PersonRegisterSelectorActivity extends Activity {
	private TextView atSchool;
	private TextView NoAtSchool;
	private ImageView backImg;
	private TextView title;
	/**
	 * Holds the last option tapped, 1 or 0, and is written into the atSchool extra.
	 */
	private int tag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the layout must be set before findView looks up views, and initView
		// and setListener use the views that findView stores.
		setLayout();
		findView();
		initView();
		setListener();

	}

	private void initView() {
		backImg.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("注册");
	}

	private void setListener() {
		atSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both option handlers differ only in this flag value; the verification screen
				// receives it with userType fixed at 0.
				tag = 1;
				Intent intent = new Intent(PersonRegisterSelectorActivity.this, GetVerificationCodeActivity.class);
				intent.putExtra("atSchool", tag);
				intent.putExtra("userType", 0);
				
				startActivity(intent);

			}
		});
		NoAtSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tag = 0;
				Intent intent = new Intent(PersonRegisterSelectorActivity.this, GetVerificationCodeActivity.class);
				intent.putExtra("atSchool", tag);
				intent.putExtra("userType", 0);
				
				startActivity(intent);

			}
		});
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		atSchool = (TextView) findViewById(R.id.selectAtSchool);
		NoAtSchool = (TextView) findViewById(R.id.selectNoAtSchool);
		backImg = (ImageView) findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);

	}

	private void setLayout() {
		setContentView(R.layout.person_register_selector);
	}

}
