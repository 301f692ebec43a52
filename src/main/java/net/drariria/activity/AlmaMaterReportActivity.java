/*
 * Shows report text with emoticons, plus a row of thumbnails, all taken from intent extras
 * ("topicContent", "imgList", "circleList", "userType"), and lets eligible users edit the text.
 * The text passes through replaceSpaceToCode, then ExpressionParser.msgConvert, then Html.fromHtml
 * with imageGetter_resource. Tapping the thumbnail row opens ImagePagerActivity with the full-size
 * image URLs. The edit button opens PublicAlumniActivity, and onActivityResult shows the text that
 * comes back. Leaving by the back icon or by system back sets result code 100.
 */
package net.drariria.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.drariria.MyApplication;
import net.drariria.R;
import net.drariria.model.Circle;
import net.drariria.model.PictureList;
import net.drariria.parser.ExpressionParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.Utils;
import net.drariria.vo.Pic;

/**
 * 向母校汇报
 */
public class AlmaMaterReportActivity extends BaseActivity implements
		View.OnClickListener {
	/** 返回按钮 */
	private ImageView back_img;
	/** 标题 */
	private TextView title_tv;
	private String content;
	private ArrayList<Pic> imgList;
	private TextView reportSchoolDes;
	private ImageLoader imageLoader;
	private ExpressionParser expressionParser;
	private LinearLayout home_image_list, ll_piclist;
	private ImageView right_img;
	private String userType;
	private ArrayList<Circle> circleList;

	// 表情加入
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// Each image source in the HTML is read as a numeric drawable resource id; a
			// non-numeric source throws NumberFormatException. Each icon is drawn 15dp square.
			int rId = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(rId);
			drawable.setBounds(0, 0, Utils.dip2px(AlmaMaterReportActivity.this,
					15), Utils.dip2px(AlmaMaterReportActivity.this, 15));
			return drawable;
		}
	};

	/** The layout id that to be set. */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mater_report);// 加载布局
		imageLoader = ImageLoader.getInstance();
		content = getIntent().getStringExtra("topicContent");
		userType = getIntent().getStringExtra("userType");
		imgList = (ArrayList<Pic>) getIntent().getSerializableExtra("imgList");
		circleList = (ArrayList<Circle>) getIntent().getSerializableExtra(
				"circleList");
		Log.d("Result", "circleList:" + circleList);
		expressionParser = new ExpressionParser(this);
		// The loader must be set up before displayImage is called in ImageList; onResume repeats
		// the same check.
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(this);
		}

	}

	/** Locates all views before processing business logic. */
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("向母校汇报");
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.btn_edit_drawable);
		right_img.setOnClickListener(this);
		// initDate must run before ImageList and the ll_piclist check, because it looks up
		// home_image_list and ll_piclist.
		initDate();
		ImageList();
		// userType "2" hides the edit button and right_txt; any other value, null included, shows
		// the edit button.
		if (userType != null && userType.equals("2")) {
			right_img.setVisibility(View.GONE);
			findViewById(R.id.right_txt).setVisibility(View.GONE);
		} else {
			right_img.setVisibility(View.VISIBLE);
		}
		// The string form is "[]" only for an empty list, and in that case the picture row is
		// hidden.
		if (circleList.toString().equals("[]")) {
			ll_piclist.setVisibility(View.GONE);
		} else {
			ll_piclist.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		ll_piclist = (LinearLayout) findViewById(R.id.ll_piclist);
		ll_piclist.setOnClickListener(this);
		home_image_list = (LinearLayout) findViewById(R.id.home_image_list);
		home_image_list.setOnClickListener(this);
		reportSchoolDes = (TextView) findViewById(R.id.reportSchoolDes);
		// For example, "hi there\nok" becomes "hi&nbsp;there<br/>ok" before emoticon conversion.
		String oContent = expressionParser
				.msgConvert(replaceSpaceToCode(content));
		reportSchoolDes.setText(Html.fromHtml(oContent, imageGetter_resource,
				null));
	}

	/**
	 * 显示图片列表
	 */
	private void ImageList() {
		if (imgList != null) {

			home_image_list.removeAllViews();
			// Each thumbnail is 100dp square and center-cropped, loaded from thumbUrl.
			for (int i = 0; i < imgList.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 100),
						Utils.dip2px(this, 100));
				// A 3dp right margin separates the thumbnails, and the last one gets none.
				if (i != imgList.size() - 1) {
					params.setMargins(0, 0, Utils.dip2px(this, 3), 0);
				}
				imageView.setLayoutParams(params);
				imageLoader.displayImage(imgList.get(i).getThumbUrl(),
						imageView);
				home_image_list.addView(imageView);
			}
		}
	}

	public String replaceSpaceToCode(String str) {
		if (str != null) {
			// Html.fromHtml merges runs of whitespace and drops newlines, so spaces are kept as
			// &nbsp; and newlines become <br/>; null is returned as is.
			return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}

		return str;
	}

	/**
	 * 大图浏览
	 */
	private void getShowAlbumBigPic() {
		PictureList picList = new PictureList();
		picList.setAll(imgList);

		// The pager gets orientUrl rather than the thumbnail URL and always opens at the first
		// image; a null imgList gives an empty URL list.
		ArrayList<String> imageUrlList = new ArrayList<String>();
		if (imgList != null) {
			for (int i = 0; i < imgList.size(); i++) {
				String imgUrl = imgList.get(i).getOrientUrl();
				imageUrlList.add(imgUrl);
			}
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra("picList", imageUrlList);
		startActivity(intent);
	}

	/**
	 * 处理业务逻辑
	 */
	@Override
	protected void processLogic() {

	}

	/**
	 * 添加监听
	 */
	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			setResult(100);
			finish();
			break;
		case R.id.right_img:
			// Opened with request code 10 and type "1", and given the text from the original
			// intent extra.
			Intent intent = new Intent(this, PublicAlumniActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("content", content);
			startActivityForResult(intent, 10);
			break;
		case R.id.home_image_list:
			getShowAlbumBigPic();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The result code is set before finishing, so the caller gets 100 whichever way the user
		// leaves.
		setResult(100);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from request 10 is handled; the "school" extra goes through the same
		// conversion as in initDate.
		if (requestCode == 10 && resultCode == 10) {
			String dataStr = data.getStringExtra("school");
			String schoolStr = expressionParser.msgConvert(replaceSpaceToCode(dataStr));
			reportSchoolDes.setText(Html.fromHtml(schoolStr,
					imageGetter_resource, null));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(this);
		}
	}

}
