/*
 * Lets the user pick a school by search-as-you-type and returns the chosen name to the caller.
 * Each text change with non-blank text calls searchSchool, whose reply replaces the list all and
 * refreshes the adapter; blank text clears the list. Tapping a row finishes with result code 10
 * and the name under "schoolName". All setup runs from loadViewLayout through initView, since the
 * other BaseActivity hooks are empty.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.SchoolParse;
import net.drariria.utils.CommUtil;
import net.drariria.vo.RequestVo;

/**
 * 选择学校界面
 * 
 */
public class ChoiceSchoolActivity extends BaseActivity implements View.OnClickListener, GlobalConstant {

	private ListView listView;
	private EditText etSearchSchool;

	private SerachSchoolAdapter adapter;

	/**
	 * Backs both the adapter and the click handler. The search callback replaces the reference,
	 * which works because the adapter reads this field on every call.
	 */
	private List<String> all = new ArrayList<String>();

	Engine engine;
	private ImageView ivBack;
	
	/** 搜索请求大学 */
	private void searchSchool(String keyword) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchSchool";
		vo.context = this;
		vo.jsonParser = new SchoolParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("keyword", keyword);
		getDataFromServer(vo, new DataCallback<Object>() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object paramObj, boolean paramBoolean) {
				closeProgressDialog();
				// A List reply is taken as school names; anything else is shown as a toast.
				if (paramObj instanceof List) {
					all = (List<String>) paramObj;
					adapter.notifyDataSetChanged();
				} else {
					CommUtil.showToastMessage(context, paramObj.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}  
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_school);
		etSearchSchool = (EditText) findViewById(R.id.etSearchSchool);
		adapter = new SerachSchoolAdapter();
		listView.setAdapter(adapter);
		
		etSearchSchool.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyword = s.toString();
				// Trimming means whitespace-only input counts as empty, so it clears the results
				// instead of searching.
				if(keyword !=null && keyword.trim().length()>0){
					searchSchool(keyword);
				}else{
					all.clear();
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions run from 0 to len - 1. With 3 schools, arg2 of 0, 1 or 2 passes and
				// anything larger is ignored.
				int len = all.size();
				if (all != null && ((len - 1) >= arg2)) {
					Intent intent = new Intent();
					intent.putExtra("schoolName", all.get(arg2));
					// Result code 10 and the "schoolName" extra are what the calling activity
					// receives in onActivityResult.
					setResult(10, intent);
					finish();
				}
			}
		});
		
		ivBack = (ImageView) findViewById(R.id.back_img);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
	}

	/**
	 * Each row reuses its recycled view and the ViewHold stored in its tag, so the row's TextView
	 * is looked up only when the row is first inflated.
	 */
	class SerachSchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(ChoiceSchoolActivity.this).inflate(
						R.layout.layout_school_item, null);

				vHold = new ViewHold();
				vHold.tvSchool = (TextView) convertView.findViewById(R.id.tvSchool);

				convertView.setTag(vHold);
			} else {
				vHold = (ViewHold) convertView.getTag();
			}

			vHold.tvSchool.setText(all.get(position));

			return convertView;
		}

	}

	/**
	 * Shared scratch field across getView calls; it only holds the holder of the row currently
	 * being bound.
	 */
	ViewHold vHold;

	class ViewHold {
		TextView tvSchool;
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen without setting a result.
		switch (v.getId()) {
		case R.id.tvLicense:
			startActivity(new Intent(this, RegLicenseActivity.class));
			break;
		case R.id.back_img:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.choice_school);
		// initView runs here, after setContentView, because it looks up views from that layout.
		engine = Engine.getInstance();

		initView();
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
	}

}
