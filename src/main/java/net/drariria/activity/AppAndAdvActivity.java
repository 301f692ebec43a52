/*
 * Shows the app logos and ad images donated for the circle and target user given in the launching
 * Intent, each list in its own grid. loadViewLayout reads circleId and targetUserId, and
 * findViewById then binds the views, reads the token and user id from Engine and requests
 * getDonatedListByCircleUser. The callback parses the JSON body into applist and advlist and
 * attaches AppAdapter and AdvAdapter, which each keep their own list and load every URL into a
 * recycled grid cell with ImageLoader. A progress dialog is shown for the request and closed by
 * either callback, and tapping back_img finishes the screen.
 */
package net.drariria.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.AdAppParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.MyGridView;
import net.drariria.vo.RequestVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当一个商家根据circleId捐赠一批App（或广告）之后 在此展示
 * 
 */
public class AppAndAdvActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;

	private Engine engine;
	private String token, userId;
	private String targetUserId;
	private String circleId;
	private MyGridView gridviewAd, gridviewApp;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_appandadv);
		Intent intent = getIntent();
		// Read before findViewById runs the request, which puts both values, possibly null, into
		// the request map.
		circleId = intent.getStringExtra("circleId");
		targetUserId = intent.getStringExtra("targetUserId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		gridviewAd = (MyGridView) findViewById(R.id.gridviewAd);
		gridviewApp = (MyGridView) findViewById(R.id.gridViewApp);
		// Runs after both grids are bound so the callback can set their adapters.
		getDonatedListByCircleUser();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}

	}

	// 商家捐赠即追加的app队列
	private List<String> applist = new ArrayList<>();
	// 商家捐赠即追加的广告队列
	private List<String> advlist = new ArrayList<>();

	/**
	 * Packs token, userId, targetUserId and circleId into a RequestVo for
	 * getDonatedListByCircleUser and hands it to BaseActivity.getDataFromServer; the progress
	 * dialog is shown unconditionally on each call.
	 */
	private void getDonatedListByCircleUser() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getDonatedListByCircleUser";
		requestVo.context = this;
		requestVo.jsonParser = new AdAppParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("circleId", circleId);
		showProgressDialog("加载数据中...");
		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				try {
					// A response with a msg key is shown raw in a toast instead of being rendered;
					// otherwise a missing appDonateList or adDonateList makes getJSONArray throw,
					// the exception is logged below and neither grid gets an adapter.
					JSONObject json = new JSONObject(paramObject.toString());
					if (!json.has("msg")) {
						JSONArray appDonateList = json
								.getJSONArray("appDonateList");
						// Example: an appDonateList holding two objects with appLogo values u1 and
						// u2 plus an empty adDonateList give applist [u1, u2] and an ad grid with
						// zero cells.
						for (int i = 0; i < appDonateList.length(); i++) {
							JSONObject object = appDonateList.getJSONObject(i);
							// Items are appended to the field lists, which nothing here clears, so
							// a repeated response would add to earlier entries.
							applist.add(object.getString("appLogo"));
						}
						JSONArray adDonateList = json
								.getJSONArray("adDonateList");
						for (int i = 0; i < adDonateList.length(); i++) {
							JSONObject object = adDonateList.getJSONObject(i);
							advlist.add(object.getString("adImg"));
						}
						gridviewApp.setAdapter(new AppAdapter(applist));
						gridviewAd.setAdapter(new AdvAdapter(advlist));
					} else {
						CommUtil.showToastMessage(context, paramObject.toString());
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the dialog was already closed above.
					e.printStackTrace();
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}

		});

	}

	/**
	 * Holds its own reference to the list it is given, so the app grid reads only applist;
	 * getItemId is just the position.
	 */
	private class AppAdapter extends BaseAdapter {

		private List<String> all;
		private Viewhold viewhold;

		public AppAdapter(List<String> all) {
			this.all = all;
		}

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
			// A cell is inflated only when no view is offered for reuse; the holder kept as its
			// tag lets a recycled cell skip findViewById.
			if (convertView == null) {
				viewhold = new Viewhold();
				convertView = LayoutInflater.from(AppAndAdvActivity.this)
						.inflate(R.layout.activity_appandadv_listview_item,
								null);
				viewhold.imageView = (ImageView) convertView
						.findViewById(R.id.ivItem);
				convertView.setTag(viewhold);
			} else {
				viewhold = (Viewhold) convertView.getTag();
			}
			// ImageLoader fetches the URL asynchronously into the cell's image view, so a reused
			// cell shows the image for its new position.
			ImageLoader.getInstance().displayImage(all.get(position),
					viewhold.imageView);
			return convertView;
		}

	}

	private class Viewhold {
		private ImageView imageView;

	}

	/**
	 * Same recycling as AppAdapter over ad image URLs, reusing the Viewhold class for its cells.
	 */
	private class AdvAdapter extends BaseAdapter {

		private List<String> advs;
		private Viewhold viewhold;

		public AdvAdapter(List<String> advs) {
			this.advs = advs;
		}

		@Override
		public int getCount() {
			return advs.size();
		}

		@Override
		public Object getItem(int position) {
			return advs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewhold = new Viewhold();
				convertView = LayoutInflater.from(AppAndAdvActivity.this)
						.inflate(R.layout.activity_appandadv_listview_item,
								null);
				viewhold.imageView = (ImageView) convertView
						.findViewById(R.id.ivItem);
				convertView.setTag(viewhold);
			} else {
				viewhold = (Viewhold) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(advs.get(position),
					viewhold.imageView);
			return convertView;
		}
	}

}
