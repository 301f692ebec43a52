package net.drariria.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import net.drariria.R;
import net.drariria.utils.CommUtil;

/**
 * 应用内打开网页（广告链接等），地址由extra "webUrl"传入
 */
public class WebViewActivity extends BaseActivity {
	private ImageView back_img;
	private WebView webView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_learn_net);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView)findViewById(R.id.back_img);
		webView = (WebView)findViewById(R.id.webview) ;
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
		webView.loadUrl(url);
	}
}
