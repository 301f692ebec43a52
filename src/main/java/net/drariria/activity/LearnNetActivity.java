/*
 * Displays a web page in a WebView: the URL passed as the "webUrl" intent extra, or a fixed
 * default site when that extra is absent. The title is blank for a passed URL and a fixed label
 * otherwise. processLogic sets up and loads the WebView once. onKeyDown overrides the back key.
 */
package net.drariria.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.utils.CommUtil;

public class LearnNetActivity extends BaseActivity implements GlobalConstant,View.OnClickListener{
	private ImageView back_img;
	private TextView title_tv;
	private WebView webView;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_learn_net);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView)findViewById(R.id.back_img);
		title_tv = (TextView)findViewById(R.id.title_tv);
		webView = (WebView)findViewById(R.id.webview) ;
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getIntent().hasExtra("webUrl") ? "" : "学信网");
		webviewGo();
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		CommUtil.hideSoftKeybord(LearnNetActivity.this);
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void webviewGo(){
		// Zoom, wide viewport and overview mode let a desktop-width page fit the screen and still
		// be zoomed; JavaScript is enabled for every page loaded here.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl(getIntent().hasExtra("webUrl") ? getIntent().getStringExtra("webUrl") : "https://www.chsi.com.cn");
	    
	    // Links followed inside the page are loaded in this same WebView instead of being handed
	    // to another app.
	    webView.setWebViewClient(new WebViewClient(){
	    	 @Override
	             public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                 view.loadUrl(url);
	                 return false;
	     }
	      });
	}
	
	/*
     * onKeyDown 防止通过物理返回键回到Activity的前一个html页面，而是直接退出当前Activity。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
        	webView.goBack();
        	finish();
            return true;
        }
        // With no page history the default handling runs, which for the back key also closes the
        // activity.
        return super.onKeyDown(keyCode, event);
    }
	
}
