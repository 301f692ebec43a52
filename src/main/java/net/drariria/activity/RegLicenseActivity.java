/*
 * Shows the registration agreement, loaded as HTML from a string resource into a WebView under a
 * fixed title; the agree button finishes with result code 111, while back finishes without setting
 * a result.
 */
package net.drariria.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.drariria.R;

/**
 * 校园帮用户注册协议；点"同意"返回结果111（注册页据此勾选同意协议）
 */
public class RegLicenseActivity extends BaseActivity {
	private ImageView back_img;
	private TextView title_tv;
	private WebView webView;
	private Button buttonAgree;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_license);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		webView = (WebView) findViewById(R.id.webView);
		buttonAgree = (Button) findViewById(R.id.buttonAgree);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		buttonAgree.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getString(R.string.registration_agreement));
		webView.loadDataWithBaseURL(null, getString(R.string.regist_rule),
				"text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.buttonAgree:
			// Leaving by back sets no result, so only this path returns 111 to the caller.
			setResult(111);
			finish();
			break;
		default:
			break;
		}
	}
}
