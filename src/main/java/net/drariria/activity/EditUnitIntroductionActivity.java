/*
 * Lets a user edit a company description and save it to the server. loadViewLayout reads the user
 * id, token and current description, and findViewById prefills the editor and wires the back and
 * save buttons. A save click posts the text to the "modifyUserInfo" endpoint. On a FileUpload
 * reply, the activity stores the returned head image through Engine, hands the new description
 * back to its caller with result code 100 and closes; any other reply is shown as a toast.
 */
package net.drariria.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.FileUploadParser;
import net.drariria.utils.CommUtil;
import net.drariria.vo.FileUpload;
import net.drariria.vo.RequestVo;

/*******
 * 编辑单位简介
 * 
 */

public class EditUnitIntroductionActivity extends BaseActivity implements
		View.OnClickListener {


	/** 标题文本信息 */
	private TextView title_tv,tvCompanyDes;
	/** 中间文本的编辑 */
	private EditText edCompanyDes;

	/** 左边返回的按钮 */
	private ImageView back_img;
	/** 右边的完成按钮 */
	private ImageView right_img;

	
	private Engine engine;
	private String userId, token;
	private String companyDes;


	private TextView tvTitleRight;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_unit_introduction);
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
	    companyDes = getIntent().getStringExtra("companyDes");
		Log.d("Result", "companyDes:"+companyDes);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvCompanyDes = (TextView) findViewById(R.id.companyDes);
		title_tv.setText("编辑详情");
		right_img = (ImageView) findViewById(R.id.right_img);
		edCompanyDes = (EditText) findViewById(R.id.edCompanyDes);
		
		right_img.setImageResource(R.drawable.btn_save_drawable);
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(this);
		
		// Reloads the same token and user id already read in loadViewLayout.
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		
		// Prefills only a non-empty description and otherwise leaves the editor's own default.
		if (!companyDes.equals("")) {
			edCompanyDes.setText(companyDes);
		}
		
	}

	@Override
	protected void setListener() {

		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.right_img:
			String edCompany=edCompanyDes.getText().toString();
			// Empty text is not sent, and the click does nothing else.
			if(!edCompany.equals("")){
				updateCompanyDes(userId, token, edCompany);
			}
			break;
		}

	}
	private void updateCompanyDes(String userId, String token,
			final String companyDes) {
		// The dialog is closed in both processData and processView, so it comes down whichever
		// callback runs.
		showProgressDialog("正在提交....");

		RequestVo vo = new RequestVo();
		vo.requestUrl = "modifyUserInfo";
		vo.context = this;
		vo.jsonParser = new FileUploadParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("companyDes", companyDes);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof FileUpload) {
					FileUpload fileLoad = (FileUpload) paramObject;
					CommUtil.showToastMessage(EditUnitIntroductionActivity.this, "保存成功");

					String headImg = fileLoad.getHeadImg();
					// The returned head image is stored through Engine even though only the
					// description was sent.
					engine.setHeadImg(EditUnitIntroductionActivity.this, headImg);
					
			    	Intent intent=new Intent (EditUnitIntroductionActivity.this,MeActivity.class);
			    	intent.putExtra("des", companyDes);
			    	// Result code 100 with the extra "des" carries the saved text back to the
			    	// activity that started this one.
			    	EditUnitIntroductionActivity.this.setResult(100, intent);
			        
			    	finish();
			    
				} else {

					// Any reply that is not a FileUpload is treated as an error, and its toString
					// is shown.
					CommUtil.showToastMessage(EditUnitIntroductionActivity.this,
							paramObject.toString());
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
}
