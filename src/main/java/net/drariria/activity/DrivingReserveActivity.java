/*
 * Shows a financing item's description and reservation status, and lets the user open the
 * application form. processLogic reads financingId from the intent and calls getfinancingDes. The
 * response callback stores the applied count, applied flag, phone number and description in
 * fields, then posts UPDATE to a Handler that refreshes the button and text. The reserve button
 * opens DrivingEditInfoActivity with request code 1, and a returned result code of 1 reloads the
 * data so the button shows the new reservation.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.FinancingDesParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.CollapsibleTextView;
import net.drariria.vo.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivingReserveActivity extends BaseActivity implements
		GlobalConstant, View.OnClickListener {
	private ImageView back_img;
	private TextView title_tv;
	private TextView driving_des;
	private CollapsibleTextView tvCollapsible;
	private Button reserveBtn;
	Engine engine;
	private static final int UPDATE = 1;
	/**
	 * Filled by the getfinancingDes callback and null until the first response arrives, so UPDATE
	 * must only be posted after they are set.
	 */
	private String financingId,appliedCount,isApplied,phoneNum,des;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_driving_reserve);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		driving_des = (TextView)findViewById(R.id.driving_des);
		reserveBtn = (Button)findViewById(R.id.reserveBtn);
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("驾考分期预定");
		engine = engine.getInstance();
		tvCollapsible = (CollapsibleTextView) findViewById(R.id.desc_collapse_tv);  
        tvCollapsible.setDesc(getString(R.string.collapsibleTxt), TextView.BufferType.NORMAL);
        financingId = getIntent().getStringExtra("financingId");
        getfinancingDes();
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		reserveBtn.setOnClickListener(this);
	}
	
	/**
	 * Created during activity construction, so messages run on the UI thread. An isApplied of "1"
	 * shows the reserved drawable and disables clicks; "0" shows the normal drawable and enables
	 * them. Any other value leaves the button as it was but still updates the description.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE){
				if(isApplied.equals("1")){
					reserveBtn.setText("已有"+appliedCount+"人预定，已预定");
					reserveBtn.setBackground(getResources().getDrawable(R.drawable.reserve_after));
					reserveBtn.setClickable(false);
				}else if(isApplied.equals("0")){
					reserveBtn.setText("已有"+appliedCount+"人预定，我要预定");
					reserveBtn.setBackground(getResources().getDrawable(R.drawable.btn_drawable_editinfo));
					reserveBtn.setClickable(true);
				}
				driving_des.setText(des);
			}
		};

	};
		
	@Override
	public void onClick(View v) {
		CommUtil.hideSoftKeybord(DrivingReserveActivity.this);
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.reserveBtn:
			// phoneNum from the latest response pre-fills the form; request code 1 is what
			// onActivityResult matches.
			Intent intent = new Intent(DrivingReserveActivity.this,DrivingEditInfoActivity.class);
			intent.putExtra("phoneNum", phoneNum);
			intent.putExtra("financingId", financingId);
			startActivityForResult(intent, 1);

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1; DrivingEditInfoActivity sets result 1 only after a successful
		// submit, so backing out of the form does not trigger a reload.
		if(requestCode == 1 && resultCode == 1){
			getfinancingDes();
		}
	}
	private void getfinancingDes(){
	
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getfinancingDes";
		vo.context = context;
		vo.jsonParser = new FinancingDesParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("financingId",financingId);
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The parser's result is read back as JSON text. A missing key throws
				// JSONException, which is only logged, so no UPDATE is posted and the screen keeps
				// its previous state.
				Log.d("Result", "paramObject:" + paramObject.toString());
				try {
					JSONObject object = new JSONObject(paramObject.toString());
					appliedCount =object.getString("appliedCount");
					isApplied = object.getString("isApplied") ;
					phoneNum = object.getString("phoneNum");
					des = object.getString("des");
					handler.sendEmptyMessage(UPDATE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			@Override
			public void processView() {
				
			}
		});
	
	}

}
