package net.drariria.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.utils.CommUtil;

/**
 * 应用内打开网页（广告链接等），地址由extra "webUrl"传入
 */
public class WebViewActivity extends BaseActivity implements GlobalConstant,View.OnClickListener{
	private ImageView back_img;
	private TextView title_tv;
	private WebView webView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_web_view);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView)findViewById(R.id.back_img);
		title_tv = (TextView)findViewById(R.id.title_tv);
		webView = (WebView)findViewById(R.id.webView) ;
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		webviewGo(getIntent().getStringExtra("webUrl"));
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		CommUtil.hideSoftKeybord(WebViewActivity.this);
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	private void webviewGo(String url){
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				title_tv.setText(title);
			}
		});
		webView.loadUrl(url);
	}

	/*
	 * 返回键先回到网页的上一页，没有上一页时退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
