/*
 * Searches schools by keyword as the user types and lets the user follow or unfollow each result.
 * Every non-empty edit of the input sends a searchSchoolLogined request with the stored token and
 * user id, always asking for page 1 of 50. A list result replaces the shared all list, and the
 * adapter reads that list for its count and rows. Each row's button carries its School as a tag,
 * so a click sends pubSubSchool when the followed flag is "0" and cancelPubSubSchool otherwise. On
 * ack "200" the callback flips the flag and restyles that same button, so the row stays correct
 * without a new search.
 */
package net.drariria.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.model.School;
import net.drariria.parser.CommonParser;
import net.drariria.parser.SchoolParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

public class SearchSchoolLoginedActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView; // 展示搜索结果
	private EditText etInput;// 使用者输入
	private SearchSchoolAdapter adapter;
	/**
	 * Shared holder, reassigned on every getView call, so it only refers to the row currently
	 * being bound.
	 */
	ViewHold vHold;
	/**
	 * Replaced by reference when a search returns; the adapter always reads this field, so
	 * swapping the list and notifying is enough to redraw.
	 */
	private List<School> all;
	private String token;
	private String userId;
	/**
	 * pageIndex and pageSize are only read, so every search asks for the first 50 matches.
	 */
	private int pageIndex = 1;
	private int pageSize = 50;
	private ImageView backImg;

	private Engine engine;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_school_logined);
		all = new ArrayList<School>();
		engine = Engine.getInstance();
		// Token and user id are read once here and reused by all three requests.
		token = engine.getToken(this);
		userId = engine.getUserId(this);
	}

	@Override
	protected void findViewById() {
		etInput = (EditText) this.findViewById(R.id.etKeyword);
		listView = (XListView) this.findViewById(R.id.lv_search);
		backImg = (ImageView) this.findViewById(R.id.back_img);
		// Both pull gestures are switched off, which fits the empty onRefresh and onLoadMore
		// below.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
		adapter = new SearchSchoolAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text clears the results locally instead of querying, e.g. deleting the
				// last character empties the list.
				if (s == null || s.toString().length() <= 0) {
					all.clear();
					adapter.notifyDataSetChanged();
				} else {
					// Each change sends the whole current text, e.g. typing "ab" sends "a" and
					// then "ab".
					searchSchoolLogined(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * SchoolParser turns the reply into the result; an ArrayList is treated as the matches, and
	 * anything else is shown as a toast through toString.
	 */
	private void searchSchoolLogined(String schoolName) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchSchoolLogined";// 请求服务器接口的路径
		vo.context = context;// 上下文
		vo.jsonParser = new SchoolParser();// 解析数据的类
		vo.requestDataMap = new HashMap<String, String>();// 请求参数
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("keyword", schoolName);
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		// 调用父类方法加载数据，数据处理完成后回调
		super.getDataFromServer(vo, new DataCallback<Object>() {
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				if (result instanceof ArrayList) {
					// The parsed list becomes the adapter's data directly, with no copy or merge
					// with earlier results.
					all = (List<School>) result;
					adapter.notifyDataSetChanged();
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}

			@Override
			public void processView() {
			}
		});

	}

	/**
	 * Follows the school by name; on success it updates both the model and the tapped button in
	 * place.
	 */
	private void pubSubSchool(final School school, final Button btnStatue) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "pubSubSchool";// 请求服务器接口的路径
		vo.context = context;// 上下文
		vo.jsonParser = new CommonParser();// 解析数据的类
		vo.requestDataMap = new HashMap<String, String>();// 请求参数
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("schoolName", school.getSchoolName());
		// The dialog opened here is closed in both processData and processView.
		showProgressDialog("正在发送请求...");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				if (result instanceof Common) {
					Common common=(Common) result;
					// Only ack "200" counts as success; any other ack shows the failure toast and
					// leaves the flag unchanged.
					if(common.getAck().equals("200")){
						// Setting the flag keeps the row right when the adapter redraws, because
						// getView derives the label from getFollowed.
						school.setFollowed("1");
						btnStatue.setText("取消关注");
						btnStatue.setBackground(getResources().getDrawable(R.drawable.bg_un_follow));
						CommUtil.showToastMessage(SearchSchoolLoginedActivity.this, "关注成功");
					}else{
						CommUtil.showToastMessage(SearchSchoolLoginedActivity.this, "关注失败");
					}
				}else{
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
	 * Inverse of pubSubSchool: on ack "200" it sets the flag back to "0" and restores the follow
	 * style.
	 */
	private void cancelPubSubSchool(final School school, final Button btn) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "cancelPubSubSchool";// 请求服务器接口的路径
		vo.context = context;// 上下文
		vo.jsonParser = new CommonParser();// 解析数据的类
		vo.requestDataMap = new HashMap<String, String>();// 请求参数
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("schoolName", school.getSchoolName());
		showProgressDialog("正在发送请求...");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				if (result instanceof Common) {
					Common common=(Common) result;
					if(common.getAck().equals("200")){
						school.setFollowed("0");
						// Same tab-padded label that getView uses for unfollowed rows, so both
						// code paths give the same look.
						btn.setText("\t+关注\t");
						btn.setBackground(getResources().getDrawable(R.drawable.bg_follow));
						CommUtil.showToastMessage(SearchSchoolLoginedActivity.this, "取消关注成功");
					}else{
						CommUtil.showToastMessage(SearchSchoolLoginedActivity.this, "关注失败");
					}
				}else{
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
	 * Backed by the activity's all field, with no list of its own.
	 */
	class SearchSchoolAdapter extends BaseAdapter {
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

			// The row layout is inflated once and its views are kept in a tag; recycled rows get
			// the holder back from the tag.
			if (convertView == null) {
				vHold = new ViewHold();
				convertView = LayoutInflater.from(SearchSchoolLoginedActivity.this).inflate(
						R.layout.activity_search_school_item, null);
				vHold.tvSchoolname = (TextView) convertView.findViewById(R.id.tv_schoolname);
				vHold.btnStatu = (Button) convertView.findViewById(R.id.btn_statue);
				convertView.setTag(vHold);
			} else {
				vHold = (ViewHold) convertView.getTag();
			}
			final School school = all.get(position);
			vHold.tvSchoolname.setText(school.getSchoolName());
			if (school.getFollowed().equals("0")) {
				vHold.btnStatu.setText("\t+关注\t");
				vHold.btnStatu.setBackground(getResources().getDrawable(R.drawable.bg_follow));
			} else {
				vHold.btnStatu.setText("取消关注");
				vHold.btnStatu.setBackground(getResources().getDrawable(R.drawable.bg_un_follow));
			}
			// The School is stored on the button so the click reads the school bound at the moment
			// of the click, even after the row is reused.
			vHold.btnStatu.setTag(school);
			vHold.btnStatu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					School clickSchool = (School) v.getTag();
					// "0" means not followed and leads to a follow; any other value leads to an
					// unfollow.
					if (clickSchool.getFollowed().equals("0")) {
						// 关注
						pubSubSchool(clickSchool, (Button) v);
					} else {
						// 取消关注
						cancelPubSubSchool(clickSchool, (Button) v);
					}

				}
			});
			return convertView;
		}
	}

	class ViewHold {
		TextView tvSchoolname;
		Button btnStatu;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
}
