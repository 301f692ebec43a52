/*
 * Shows a province list next to a paged, two-column list of schools and lets the user follow or
 * unfollow each school. processLogic reads province names from a bundled asset JSON, selects the
 * first one and requests its schools. getProvinceSchoolList fetches one page, translate2Map pairs
 * the schools into left/right row maps kept in `all`, and SchoolAdapter draws each row through
 * initHolderView and setView. Tapping a province or pulling to refresh resets pageIndex to 1 and
 * replaces the rows, while load-more increments pageIndex and appends. Each follow button carries
 * its School as a tag, and onClick sends it to pubSubSchool or cancelPubSubSchool, which restyle
 * that same button when the server acknowledges.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.model.Province;
import net.drariria.model.School;
import net.drariria.parser.CommonParser;
import net.drariria.parser.SchoolParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.PullToRefreshView;
import net.drariria.view.XListView;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceSchoolList extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private ListView listview_province;
	private ImageView back_img;
	private TextView tvSearch;
	private TextView chCityLast;

	private Engine engine;
	private String userId;
	private String token;
	/**
	 * Shared holder that ProvinceAdapter.getView reassigns on every call, either newly built or
	 * taken from a recycled view's tag.
	 */
	ViewHoldProvince vHoldProvince;

	PullToRefreshView mPullToRefreshView;
	private List<Province> provinces = new ArrayList<Province>();

	private ProvinceAdapter provinceAdapter;

	/**
	 * Province whose schools are shown; onRefresh and onLoadMore reuse it, so it must track the
	 * last tapped province.
	 */
	private String provinceName;

	/**
	 * Requested page length; a page returning fewer schools than this is treated as the last one.
	 */
	private int pageSize = 26;
	/**
	 * 1-based page number sent with each request; callers set it before calling
	 * getProvinceSchoolList, which reads it at call time.
	 */
	private int pageIndex = 1;

	private SchoolAdapter schoolAdapter = new SchoolAdapter();
	private Boolean hasMore = true;
	/**
	 * Index of the highlighted province; it starts at 0 to match processLogic loading the first
	 * province.
	 */
	private int checkedPosition = 0;

	private Handler mHandler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_provinces_chool_list);
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
	}

	@Override
	protected void findViewById() {
		listview_province = (ListView) findViewById(R.id.listview_province);
		listView = (XListView) findViewById(R.id.list_view);
		back_img = (ImageView) findViewById(R.id.back_img);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvSearch:
			Intent intent = new Intent(this, SearchSchoolLoginedActivity.class);
			startActivity(intent);
			break;
		// The tag is the School that setView attached to this button, and its followed flag picks
		// the action: "0" follows, anything else unfollows.
		case R.id.btn_statue: {
			School school = (School) v.getTag();
			if (school != null && school.getFollowed().equals("0")) {
				pubSubSchool(school, (TextView) v);
			} else {

				cancelPubSubSchool(school, (TextView) v);
			}
		}
			break;
		}
	}

	/**
	 * Follows the school by name for the current user. On ack "200" it sets followed to "1" and
	 * restyles this button in place, so the list needs no reload. Any other ack shows a failure
	 * toast, and a non-Common result is shown through its toString.
	 */
	private void pubSubSchool(final School school, final TextView btnStatue) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "pubSubSchool";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("schoolName", school.getSchoolName());

		showProgressDialog("正在发送请求...");

		// The dialog is closed in both callbacks, so it is dismissed whichever one the base class
		// calls.
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressLint("NewApi")
			@Override
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				if (result instanceof Common) {
					Common common = (Common) result;
					if (common.getAck().equals("200")) {
						school.setFollowed("1");
						btnStatue.setText("取消关注");
						btnStatue.setBackground(getResources().getDrawable(
								R.drawable.bg_un_follow));
						btnStatue.setTextColor(Color.parseColor("#f85757"));
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"关注成功");
					} else {
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"关注失败");
					}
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
	 * Mirror of pubSubSchool: on ack "200" it sets followed back to "0" and restores the green
	 * "+关注" style on the tapped button.
	 */
	private void cancelPubSubSchool(final School school, final TextView btn) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "cancelPubSubSchool";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("schoolName", school.getSchoolName());

		showProgressDialog("正在发送请求...");

		super.getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressLint("NewApi")
			@Override
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				if (result instanceof Common) {
					Common common = (Common) result;
					if (common.getAck().equals("200")) {
						school.setFollowed("0");
						btn.setText("+关注");
						btn.setBackground(getResources().getDrawable(
								R.drawable.bg_follow));
						btn.setTextColor(Color.parseColor("#71bb44"));
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"取消关注成功");
					} else {
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"关注失败");
					}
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
	 * Adapters are attached before any data arrives, so both lists start empty and fill in when
	 * notified. The asset must hold an object whose "list" array has items with a "provinceName"
	 * string.
	 */
	@Override
	protected void processLogic() {

		listView.setAdapter(schoolAdapter);
		listView.hintLogoView();
		listView.setDivider(null);
		listView.setPullLoadEnable(true);

		provinceAdapter = new ProvinceAdapter();
		listview_province.setAdapter(provinceAdapter);
		String provinceJson = getJson(context, "getProvinceList.json");

		try {
			JSONObject jso = new JSONObject(provinceJson);
			JSONArray jsoa = jso.getJSONArray("list");
			for (int i = 0; i < jsoa.length(); i++) {
				JSONObject jsoItem = (JSONObject) jsoa.get(i);
				Province provinceItem = new Province(
						jsoItem.getString("provinceName"));
				provinces.add(provinceItem);
			}
			// Sets the current province before any tap, so refresh and load-more have a target
			// from the start.
			provinceName = provinces.get(0).getProvinceName();
			provinceAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getProvinceSchoolList(provinces.get(0).getProvinceName(), false);
	}

	/**
	 * Requests one page of schools for the province. With flagAdd false the rows in `all` are
	 * replaced; with true they are appended, which is how load-more grows the list.
	 */
	private void getProvinceSchoolList(String provinceName, final Boolean flagAdd) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getProvinceSchoolList";
		vo.context = context;
		vo.jsonParser = new SchoolParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("provinceName", provinceName);
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("pageIndex", pageIndex + "");

		super.getDataFromServer(vo, new DataCallback<Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object result, boolean flag) {
				// Closes any dialog still showing, though this request does not open one itself.
				closeProgressDialog();
				if (result instanceof ArrayList) {
					ArrayList<School> schools = (ArrayList<School>) result;
					List<Map<String, School>> schoolMapList = translate2Map(schools);
					if (!flagAdd) {
						all.clear();
					}
					if (schoolMapList != null) {
						all.addAll(schoolMapList);
						// Example: 26 requested and 11 returned gives 6 rows, the last holding
						// only a left school, and the footer reads "没有更多数据".
						if (schools.size() < pageSize) {
							CommUtil.showToastMessage(ProvinceSchoolList.this,
									"没有学校了");
							listView.setFootHint("没有更多数据");
						}
						schoolAdapter.notifyDataSetChanged();
					} else {
						listView.setFootHint("没有更多数据");
						listView.setPullLoadEnable(true);
					}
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
	 * Rows backing SchoolAdapter; each map holds a "left" School and, except possibly the last
	 * row, a "right" one.
	 */
	private List<Map<String, School>> all = new ArrayList<Map<String, School>>();

	// Groups the schools into rows of two, keyed "left" and "right"
	protected List<Map<String, School>> translate2Map(ArrayList<School> schools) {
		// This local list hides the field of the same name; the field is only changed by the
		// caller.
		List<Map<String, School>> all = null;
		if (schools != null) {
			int size = schools.size();
			if (size > 0) {
				all = new ArrayList<Map<String, School>>();
				int _level = 0;
				int level = 2;
				Map<String, School> map = new HashMap<String, School>();
				all.add(map);
				for (int index = 0; index < size; index++) {
					// i is the row and n the column. For 5 schools, indexes 0,1 fill row 0, 2,3
					// fill row 1 and 4 opens row 2 as left only, giving 3 maps. A null or empty
					// input returns null.
					int i = index / level;
					int n = index % level;
					if (i > _level) {
						_level = i;
						map = new HashMap<String, School>();
						all.add(map);
					}
					if (n == 0) {
						map.put("left", schools.get(index));
					} else {
						map.put("right", schools.get(index));
					}
				}
			}
		}
		return all;
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(this, 1);
	}

	/**
	 * Reads an asset into one string, joining lines with no separator. On IOException the text
	 * read so far is returned, which may be empty.
	 */
	public String getJson(Context context, String fileName) {

		StringBuilder stringBuilder = new StringBuilder();
		try {
			AssetManager assetManager = context.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	class SchoolAdapter extends BaseAdapter {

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

		/**
		 * A new row view is built on every call instead of reusing convertView, so setView always
		 * gets a freshly tagged holder.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, School> schoolMap = (Map<String, School>) getItem(position);
			School schoolLeft = schoolMap.get("left");
			School schoolRight = schoolMap.get("right");
			int isRight = 0;
			if (schoolRight != null) {
				isRight = 1;
			}
			convertView = initHolderView(isRight);
			setView(convertView, schoolLeft, schoolRight);
			return convertView;
		}
	}

	@SuppressLint("NewApi")
	public void setView(View convertView, School left, School right) {
		ViewHoldSchoolPtr holdPtrTwo = (ViewHoldSchoolPtr) convertView
				.getTag();
		if (left != null) {
			holdPtrTwo.left.tvSchoolName.setVisibility(View.VISIBLE);
			holdPtrTwo.left.btnStatue.setVisibility(View.VISIBLE);
			holdPtrTwo.left.tvSchoolName.setText(left.getSchoolName());
			if (left.getFollowed().equals("0")) {
				holdPtrTwo.left.btnStatue.setText("+关注");
				holdPtrTwo.left.btnStatue.setTextColor(Color.parseColor("#71bb44"));
				holdPtrTwo.left.btnStatue.setBackground(getResources().getDrawable(R.drawable.bg_follow));
			} else {
				holdPtrTwo.left.btnStatue.setText("取消关注");
				holdPtrTwo.left.btnStatue.setTextColor(Color.parseColor("#f85757"));
				holdPtrTwo.left.btnStatue.setBackground(getResources().getDrawable(R.drawable.bg_un_follow));
			}
			holdPtrTwo.left.btnStatue.setTag(left);
			holdPtrTwo.left.btnStatue.setOnClickListener(this);
		} else {
			holdPtrTwo.left.tvSchoolName.setVisibility(View.GONE);
			holdPtrTwo.left.btnStatue.setVisibility(View.GONE);
		}
		if (right != null) {
			holdPtrTwo.right.tvSchoolName.setVisibility(View.VISIBLE);
			holdPtrTwo.right.btnStatue.setVisibility(View.VISIBLE);
			holdPtrTwo.right.tvSchoolName.setText(right.getSchoolName());
			if (right.getFollowed().equals("0")) {
				holdPtrTwo.right.btnStatue.setText("+关注");
				holdPtrTwo.right.btnStatue.setTextColor(Color.parseColor("#71bb44"));
				holdPtrTwo.right.btnStatue.setBackground(getResources().getDrawable(R.drawable.bg_follow));
			} else {
				holdPtrTwo.right.btnStatue.setText("取消关注");
				holdPtrTwo.right.btnStatue.setTextColor(Color.parseColor("#f85757"));
				holdPtrTwo.right.btnStatue.setBackground(getResources().getDrawable(R.drawable.bg_un_follow));
			}
			holdPtrTwo.right.btnStatue.setTag(right);
			holdPtrTwo.right.btnStatue.setOnClickListener(this);
		} else {
			holdPtrTwo.right.tvSchoolName.setVisibility(View.GONE);
			holdPtrTwo.right.btnStatue.setVisibility(View.GONE);
		}

	}

	ViewHoldSchoolPtr holdPtrOne;
	ViewHoldSchool vHoldSchoolLeftOne;
	ViewHoldSchool vHoldSchoolRightOne;

	/**
	 * Overwritten on each initHolderView call; the holder for a given row reaches setView through
	 * that row view's tag, not through this field.
	 */
	ViewHoldSchoolPtr holdPtrTwo;
	ViewHoldSchool vHoldSchoolLeftTwo;
	ViewHoldSchool vHoldSchoolRightTwo;

	/**
	 * Inflates a two-column row and stores the TextViews of its "left" and "right" halves, both
	 * using the same child ids, in a holder set as the view's tag.
	 */
	public View initHolderView(int isRight) {
		vHoldSchoolRightTwo = new ViewHoldSchool();
		vHoldSchoolLeftTwo = new ViewHoldSchool();
		holdPtrTwo = new ViewHoldSchoolPtr();
		View convertView = LayoutInflater.from(ProvinceSchoolList.this)
				.inflate(R.layout.provinces_school_item_two, null);
		LinearLayout leftTwo = (LinearLayout) convertView
				.findViewById(R.id.left);
		vHoldSchoolLeftTwo.tvSchoolName = (TextView) leftTwo
				.findViewById(R.id.tvSchoolName);
		vHoldSchoolLeftTwo.btnStatue = (TextView) leftTwo
				.findViewById(R.id.btn_statue);
		LinearLayout rightTwo = (LinearLayout) convertView
				.findViewById(R.id.right);
		vHoldSchoolRightTwo.tvSchoolName = (TextView) rightTwo
				.findViewById(R.id.tvSchoolName);
		vHoldSchoolRightTwo.btnStatue = (TextView) rightTwo
				.findViewById(R.id.btn_statue);
		holdPtrTwo.right = vHoldSchoolRightTwo;
		holdPtrTwo.left = vHoldSchoolLeftTwo;
		convertView.setTag(holdPtrTwo);
		return convertView;
	}

	class ViewHoldSchoolPtr {
		public ViewHoldSchool left;
		public ViewHoldSchool right;
	}

	class ViewHoldSchool {
		public TextView tvSchoolName;
		public TextView btnStatue;
	}

	class ViewHoldProvince {
		TextView tvProvinceName;
	}

	class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView through its holder tag. The row at checkedPosition is drawn white
		 * on green and every other row black on white.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Province province = (Province) getItem(position);
			if (null == convertView) {
				vHoldProvince = new ViewHoldProvince();
				convertView = LayoutInflater.from(ProvinceSchoolList.this)
						.inflate(R.layout.activity_provinces_list_item, null);
				vHoldProvince.tvProvinceName = (TextView) convertView
						.findViewById(R.id.province_item);
				convertView.setTag(vHoldProvince);
			} else {
				vHoldProvince = (ViewHoldProvince) convertView.getTag();
			}
			if (checkedPosition == position) {
				vHoldProvince.tvProvinceName.setTextColor(getResources()
						.getColor(R.color.white));
				vHoldProvince.tvProvinceName.setBackgroundColor(getResources()
						.getColor(R.color.green));
			} else {
				vHoldProvince.tvProvinceName.setTextColor(getResources()
						.getColor(R.color.black));
				vHoldProvince.tvProvinceName.setBackgroundColor(getResources()
						.getColor(R.color.white));
			}
			vHoldProvince.tvProvinceName.setText(province.getProvinceName());
			vHoldProvince.tvProvinceName.setTag(province);
			// The province travels in the view's tag, so the click reads it from there instead of
			// from the captured position.
			vHoldProvince.tvProvinceName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listView.setFootHint("查看更多");
					listView.setPullLoadEnable(true);
					Province mProvince = (Province) v.getTag();
					// indexOf finds the tapped province's position; invalidating the adapter then
					// redraws the highlight on the new row.
					checkedPosition = provinces.indexOf(mProvince);
					provinceName = mProvince.getProvinceName();
					ProvinceAdapter.this.notifyDataSetInvalidated();
					// Reset before the fetch because getProvinceSchoolList reads the field; false
					// replaces the current rows.
					pageIndex = 1;
					getProvinceSchoolList(mProvince.getProvinceName(), false);
					// Scrolls the province list so the tapped row sits below the top; for example,
					// tapping position 9 puts position 3 first.
					if(position > 6){
						listview_province.setSelection(position - 6);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Goes back to page 1 and, after a 1000 ms delay, reloads the current province with its rows
	 * replaced. stopRefresh runs as soon as the request is sent, not when it returns.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getProvinceSchoolList(provinceName, false);
				listView.setRefreshTime("刚刚更新");
				listView.stopRefresh();
			}
		}, 1000);
	}

	/**
	 * Moves to the next page before the delayed run, so the request asks for it and appends the
	 * results. stopLoadMore is called right after the request is sent.
	 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMore) {
					getProvinceSchoolList(provinceName, true);
				} else {
					CommUtil.showToastIdMessage(ProvinceSchoolList.this,
							R.string.no_more_data);
				}
				listView.stopLoadMore();
			}
		}, 1000);
	}

}
