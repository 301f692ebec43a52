/*
 * Sends a greeting request to the user whose id arrives in the friendUserId intent extra.
 * processLogic reads that extra and obtains Engine, and setListener wires the back and send
 * buttons. A send click trims the typed text and posts it together with the caller's userId and
 * token. A Common response shows a toast and closes the screen, while any other result is shown as
 * a toast.
 */
package net.drariria.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.StringUtil;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

public class SayHelloActivity extends BaseActivity {
	private ImageView back_img;
	private TextView title_tv;

	private EditText etReqContent;
	private Button btnSend;

	/**
	 * Assigned in processLogic. sayHello dereferences it, so it must be set before any send.
	 */
	Engine engine;

	/**
	 * Taken from the friendUserId extra, and null when the starting intent lacks that extra.
	 */
	String friendUserId;

	

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_say_hello);

	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		etReqContent = (EditText) findViewById(R.id.etReqContent);
		btnSend = (Button) findViewById(R.id.btnSend);

	}

	@Override
	public void onClick(View view) {
		CommUtil.hideSoftKeybord(this);
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.btnSend:

			String content = etReqContent.getText().toString().trim();

			sayHello(content);

			break;
		}
	}

	public void sayHello(String content) {
		// 数据请求
		RequestVo vo = new RequestVo();
		vo.requestUrl = "sayHello";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("friendUserId", friendUserId);
		// When StringUtil.isEmpty reports the trimmed text as empty, a fixed default greeting is
		// sent instead.
		if (StringUtil.isEmpty(content)) {
			vo.requestDataMap.put("content", "交个朋友吧。");
		} else {
			vo.requestDataMap.put("content", content);
		}
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object param, boolean isSuccess) {

				closeProgressDialog();
				// Only a Common result counts as sent and finishes the activity. Any other result
				// is shown as a toast and keeps the screen open for a retry.
				if (param instanceof Common) {
					CommUtil.showToastMessage(context, "已发送申请");
					finish();
				} else {
					CommUtil.showToastMessage(context, param.toString());
				}
			}

			@Override
			public void processView() {

				closeProgressDialog();
			}

		});

	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("添加校友");
		engine = Engine.getInstance();
		friendUserId=getIntent().getStringExtra("friendUserId");
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

}
