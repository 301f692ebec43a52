/*
 * Base class for the app's screens. onCreate fixes the order in which a subclass loads its layout,
 * finds its views, wires its listeners and then runs its logic, so views exist before listeners
 * are set and both exist before data is loaded. Network requests run on a worker thread, and their
 * results come back to the main thread through a DataCallback. submit adds a progress dialog and a
 * success check on top of that. The class also owns one progress dialog and one login dialog, and
 * onDestroy closes both.
 */
package net.drariria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.io.File;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.BaseParser;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.NetUtil;
import net.drariria.view.CustomProgress;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

/**
 * 界面基类：加载布局、查找控件、设置监听、处理逻辑，后台取数据
 */
public abstract class BaseActivity extends Activity implements OnClickListener {

	protected Context context;
	protected Dialog progressDialog;
	private Dialog loginDialog;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there and may
	 * touch views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	/** 加载布局 */
	protected abstract void loadViewLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 设置监听 */
	protected abstract void setListener();

	/** 处理数据 */
	protected abstract void processLogic();

	/**
	 * 在后台请求数据，成功后回调processData，失败回调processView
	 */
	protected <T> void getDataFromServer(final RequestVo reqVo, final DataCallback<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocking call is kept off the main thread; a null result is treated as a
				// network failure.
				final Object result = NetUtil.post(reqVo);
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (result != null) {
							// The second argument is always true here; failures go to processView
							// instead.
							callBack.processData((T) result, true);
						} else {
							CommUtil.showToastMessage(context, getString(R.string.net_error));
							callBack.processView();
						}
					}
				});
			}
		}).start();
	}

	/** 以登录用户的身份上传一个文件的请求 */
	protected RequestVo uploadVo(String url, BaseParser<?> parser, File file) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = context;
		vo.jsonParser = parser;
		vo.file = file;
		// The map starts with only the login credentials; callers may add more fields before
		// sending.
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
		vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		return vo;
	}

	/** 提交一个请求，成功时执行done，失败时提示服务器的消息 */
	protected void submit(RequestVo vo, final Runnable done) {
		// Replaces any parser set by the caller, so success means the server reply parsed to a
		// Common. Any other non-null result is shown as a message through its toString.
		vo.jsonParser = new CommonParser();
		showProgressDialog("正在提交...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean paramBoolean) {
				closeProgressDialog();
				if (result instanceof Common) {
					done.run();
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 判断网络，无网络时提示
	 */
	protected boolean validateInternet() {
		if (!NetUtil.hasNetwork(context)) {
			CommUtil.showToastMessage(context, getString(R.string.net_error));
			return false;
		}
		return true;
	}

	public void showProgressDialog(String msg) {
		// A dialog that already exists is kept, so a second call neither stacks dialogs nor
		// changes the message.
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(context, msg, true, null);
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even if the dialog was not showing, so the next showProgressDialog builds a
		// fresh one.
		progressDialog = null;
	}

	/**
	 * 未登录时弹出登录框
	 */
	public void showLoginDialog(final Activity activity) {
		View ppLayout = LayoutInflater.from(activity).inflate(
				R.layout.layout_login_register_dialog, null);
		loginDialog = new Dialog(activity, R.style.Custom_Progress);
		loginDialog.setContentView(ppLayout);
		loginDialog.setCanceledOnTouchOutside(true);
		loginDialog.show();
		Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
			}
		});
		Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				// Request code 1 comes back to the calling activity's onActivityResult.
				activity.startActivityForResult(intent, 1);
				closeLoginDialog();
			}
		});
	}

	/**
	 * 关闭登录框
	 */
	public void closeLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		closeProgressDialog();
		closeLoginDialog();
		super.onDestroy();
	}

	public interface DataCallback<T> {
		void processData(T paramObject, boolean paramBoolean);

		void processView();
	}
}
