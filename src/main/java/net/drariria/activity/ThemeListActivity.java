/*
 * Lets the user pick a theme background from a grid of thumbnails and saves the choice both on the
 * server and in local preferences. The previously saved index is read first so its checkmark shows
 * on entry, and tapping a cell moves setPosition and redraws the grid. The title-bar action sends
 * the chosen thumbnail name only after a tap. A successful reply stores the index and the returned
 * image address, sets result code 11 and closes the screen after a second.
 */
package net.drariria.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.HeadImgParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.HeadImg;
import net.drariria.vo.RequestVo;

public class ThemeListActivity extends BaseActivity implements GlobalConstant {

	private GridView gvTheme;
	private ThemeAdapter adapter;
	private Engine engine;
	private String userId;
	private String token;
	private TextView tvTitleRight;
	private TextView back;

	/**
	 * Index of the checked thumbnail; -1 means none and matches no grid position.
	 */
	private int setPosition = -1;
	/**
	 * Becomes true on the first cell tap and stays true; until then the save action does nothing,
	 * so an unchanged saved choice is not resent.
	 */
	private boolean flag = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_show_theme);
	}

	@Override
	protected void findViewById() {
		back = (TextView) findViewById(R.id.back);
		gvTheme = (GridView) findViewById(R.id.gv_theme);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);

		// 获取设置的位置信息
		getPositionData();

		adapter = new ThemeAdapter();
		gvTheme.setAdapter(adapter);
		// A transparent selector turns off the grid's own highlight, leaving the checkmark as the
		// only selection mark.
		gvTheme.setSelector(new ColorDrawable(0));

		gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!flag) {
					flag = true;
				}
				setPosition = position;
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void setListener() {
		tvTitleRight.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleRight:
			if (flag) {
				setDefaultThemeImg();
			}

			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	public void setDefaultThemeImg() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "setDefaultThemeImg";
		vo.context = this;
		vo.jsonParser = new HeadImgParser();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		// Only the part after the first slash is sent, so "theme/a.png" becomes "a.png"; with no
		// slash indexOf gives -1 and the whole string is kept.
		String thumbBgFile = bg_theme_thumb[setPosition];
		String thumbBgName = thumbBgFile.substring(
				thumbBgFile.indexOf("/") + 1, thumbBgFile.length());

		vo.requestDataMap.put("thumbBgName", thumbBgName);

		showProgressDialog("正在设置主题...");

		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A HeadImg reply counts as success, and its orient image address is stored as the
				// theme; any other reply object is shown to the user as text.
				if (paramObject instanceof HeadImg) {
					closeProgressDialog();
					HeadImg img = (HeadImg) paramObject;
					String themeImg = img.getOrientHeadImg();
					savePositionData(setPosition, themeImg);
				} else {
					closeProgressDialog();
					CommUtil.showToastMessage(ThemeListActivity.this,
							paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}

		});

	}

	/**
	 * Stores the position and the image under the "user_info" preferences, which getPositionData
	 * reads back on the next visit.
	 */
	public void savePositionData(int position, String orientImg) {
		// 添加用户位置信息记录
		PreferenceUtil.setPrefInt(context, "user_info",
				Context.MODE_PRIVATE, "position", position);

		PreferenceUtil.setPrefString(context, "user_info",
				Context.MODE_PRIVATE, "user_theme", orientImg);

		// Result code 11 tells the calling screen that the theme changed.
		setResult(11);
		CommUtil.showToastMessage(ThemeListActivity.this, "主题设置成功");
		// 修改主题延时一秒
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ThemeListActivity.this.finish();
			}
		}, 1000);

	}

	public void getPositionData() {
		setPosition = PreferenceUtil.getPrefInt(
				ThemeListActivity.this,
				"user_info",
				Context.MODE_PRIVATE, "position", -1);
	}

	class ThemeAdapter extends BaseAdapter {
		ViewHold vh;

		@Override
		public int getCount() {
			return bg_theme_thumb.length;
		}

		@Override
		public Object getItem(int position) {
			return bg_theme_thumb[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView through a ViewHold tag. The checkmark visibility is set on every
		 * call because a recycled row may still carry the previous row's state.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				vh = new ViewHold();
				convertView = LayoutInflater.from(ThemeListActivity.this)
						.inflate(R.layout.activity_show_theme_item, null);
				vh.iv_Item = (ImageView) convertView.findViewById(R.id.iv_itme);
				vh.iv_selected = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}

			if (position == setPosition) {
				vh.iv_selected.setVisibility(View.VISIBLE);
			} else {
				vh.iv_selected.setVisibility(View.GONE);
			}

			BitmapUtils bitmapUtils = new BitmapUtils(ThemeListActivity.this);
			
			bitmapUtils.display(vh.iv_Item, bg_theme_thumb[position]);

			return convertView;
		}
	}

	class ViewHold {
		ImageView iv_Item;
		ImageView iv_selected;
	}
}
