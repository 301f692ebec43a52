/*
 * Shows the signed-in user's own profile as the header of a pull-to-refresh list, and lets the
 * user change the head image and the theme background. onCreate reads the user id, token, head
 * image URL and user type from Engine and binds the header views. getUserInfo then fetches the
 * profile, sending the same id as both userId and targetUserId, and fills either the personal or
 * the group views, as userType selects. The fetched theme and head image URLs are saved to
 * preferences, and onResume shows them again. Changing the head image is a chain of activity
 * results: camera or gallery pick, compress, crop, upload the file, call modifyUserInfo with the
 * returned upload id, then run getUserInfo again.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.MyApplication;
import net.drariria.R;
import net.drariria.adapter.AppListAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.model.App;
import net.drariria.model.Circle;
import net.drariria.model.PictureList;
import net.drariria.parser.ExpressionParser;
import net.drariria.parser.FileUploadParser;
import net.drariria.parser.UserInfoParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.ImageCache;
import net.drariria.utils.PictureCompress;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.Utils;
import net.drariria.view.XListView;
import net.drariria.view.XListView.IXListViewListener;
import net.drariria.vo.FileUpload;
import net.drariria.vo.Pic;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserInfo;

@SuppressLint("UseSparseArrays")
public class MeActivity extends BaseActivity implements OnClickListener, GlobalConstant, IXListViewListener {
	private View headView;
	private RelativeLayout rl_photo;
	private RelativeLayout rl_report;
	private RelativeLayout rl_activity;
	private RelativeLayout rl_set;
	private ImageView ivHead;
	private RelativeLayout rl_donate_circle;
	private RelativeLayout rlgetMyCirclesDonatedList;
	private RelativeLayout rl_ActivitysDonatedListWith, rlActivityVistMemeber;
	private RelativeLayout rl_UserDonateActivityList;

	private TextView tvSchoolName, tvClassName, tvAge, tvMarital, tvUserId,
			tvCity, tvUserName, tvSchoolTime, tvEntranceTime, tvSex;
	private RelativeLayout rl_company;
	private TextView tvIntroduce, tvCompany, tvCareer, tvTitleRight;

	private LinearLayout ll_person, ll_faction;
	/**
	 * Request codes for the head image flow. 2 is the camera capture, 1 the crop of that capture,
	 * 3 the gallery pick and 5 the crop of the picked copy. onActivityResult sends each result on
	 * to the next step.
	 */
	private static final int UPLOAD_CAMERA_PICTURE = 1;
	private static final int CAMERA_SMALL_PICTURE = 2;

	private static final int CHOOSE_BIG_PICTURE = 3;
	private static final int MODIFY_INFO = 4;
	private static final int UPLOAD_CHOOSE_PICTURE = 5;
	
	
	/**
	 * Target file for the camera capture. The crop of that capture writes back to the same URI,
	 * and uploadImgNew decodes its preview from there.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/drariria/Cache/headImage";
	/**
	 * Null until the first successful getUserInfo. Click handlers that need it show the net_error
	 * toast while it is null.
	 */
	public UserInfo userInfo;
	private TextView tv_title_signature, tv_title_introduce;
	private LinearLayout home_image_list;
	private TextView tvTotalIncome, tvRemainIncome, tvCollect,
			tvSchoolList, tvGroupName, tvGroupSchool, tvGroupAdmins,
			tvGroupUserId;
	private Button btnWithdrawals;
	private LinearLayout ll_report;
	private RelativeLayout ll_name, ll_company, rl_schoolList;
	private ImageView backImg, rightImg, sexView;
	private TextView titleText;
	private TextView tvPostActivityCount, tvUserDonateActivityCount,
			tvUserDonateCircleCount, tvActivityJoinCount,
			tvActivityDonateCount, tvCircleDonateCount, tvSetNewVersion,
			school_inport, scholl_line;
	private LinearLayout ll_piclist;
	String NAME = String.valueOf(this.userId) + "Theme";
	Engine engine;
	private ImageLoader imageLoader;
	/**
	 * Read from Engine in onCreate and sent as both userId and targetUserId, so the profile
	 * fetched is the caller's own.
	 */
	public String userId;
	private String token, headImgUrl;
	/**
	 * Set once in onCreate. 0 selects the personal views and any other value the group views, both
	 * when binding in initViews and when filling in getUserInfo, so the two stay consistent about
	 * which fields were looked up.
	 */
	private int userType;
	private float remainIncome;
	private XListView xListView;
	private ArrayList<App> list = new ArrayList<App>();
	private Handler mHandler = new Handler();
	/**
	 * Holds a single Pic built from the head image URLs. getUserInfo clears images and re-adds the
	 * reused pic on each fetch, so the list holds exactly one entry after every fetch.
	 */
	private PictureList piclist = new PictureList();
	Pic pic;
	private List<Pic> images = new ArrayList<Pic>();
	/**
	 * chooseUri starts as the gallery content URI and is then replaced by the file URI of the
	 * compressed copy before cropping. imageUri stays fixed to IMAGE_FILE_LOCATION.
	 */
	private Uri chooseUri, imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	Dialog dialogRegist;
	private ImageView iv_theme_bg;
	private Boolean flagUpLoad = true;
	private ExpressionParser expressionParser;
	/**
	 * fileUploadId is filled by the upload callback and read by modifyUserInfoHeadImg.
	 * tempFilePath holds the compressed gallery copy and is the file uploaded for code 5.
	 */
	private String fileUploadId = null, tempFilePath;
	/**
	 * Resolves img tags for Html.fromHtml by treating each src as a drawable resource id, and
	 * sizes the drawable to a 15dp square so it sits inline with the text. A src that is not an
	 * integer makes parseInt throw NumberFormatException.
	 */
	@SuppressWarnings("deprecation")
	final ImageGetter imageGetter_resource = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(rId);
			drawable.setBounds(0, 0, Utils.dip2px(MeActivity.this, 15),
					Utils.dip2px(MeActivity.this, 15));
			return drawable;
		}
	};

	/**
	 * Kept in a field so the dialog's button listeners can dismiss the dialog that opened them.
	 */
	private Dialog dialogUpLoadHead;

	/**
	 * Sets the list layout, then wires the title bar through initDate. The title bar views are
	 * looked up on the activity layout, not on the list header.
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_me_listview);
		initDate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		userId = engine.getUserId(MeActivity.this);
		token = engine.getToken(MeActivity.this);
		headImgUrl = engine.getHeadImg(MeActivity.this);
		userType = engine.getUserType(MeActivity.this);
		// headView is assigned only in findViewById(), so that inflation must already have run, or
		// every lookup in initViews fails.
		initViews(headView);
		if (userType == 0) {
			ll_person.setVisibility(View.GONE);
			ll_faction.setVisibility(View.GONE);
		} else {
			ll_person.setVisibility(View.GONE);
			ll_faction.setVisibility(View.GONE);
		}
		getUserInfo();
		// Initializes the shared ImageLoader if nothing has done so yet, before the cached head
		// image URL is displayed below.
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(this);
		}
		if (headImgUrl != null && !headImgUrl.trim().equals(""))
			imageLoader.displayImage(headImgUrl, ivHead);
		// The new-version marker follows MainActivity's static flag as it stands when this
		// activity is created.
		if (MainActivity.hasNewPublish) {
			tvSetNewVersion.setVisibility(View.VISIBLE);
		} else {
			tvSetNewVersion.setVisibility(View.GONE);
		}
		expressionParser = new ExpressionParser(this);
	}

	/**
	 * Decodes the image at uri into a bitmap. Returns null when the stream cannot be opened; the
	 * exception is only logged.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 160x160 image
			// takes 51,200 bytes rather than 102,400.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Inflates activity_me as the list header and adds it to the list before setting the adapter.
	 * Pull-load is disabled, which leaves onRefresh as the listener callback in use.
	 */
	@Override
	protected void findViewById() {
		xListView = (XListView) findViewById(R.id.lv_me);
		headView = LayoutInflater.from(this).inflate(R.layout.activity_me, null);
		xListView.addHeaderView(headView);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener((IXListViewListener) this, 13);
		xListView.setAdapter(new AppListAdapter(this, list));
	}
	
	/**
	 * Configures the title bar. Back finishes the activity. The right-hand text opens ModifyInfo
	 * with the loaded userInfo under request code 100; a result code of 100 then triggers a
	 * refetch in onActivityResult.
	 */
	@SuppressLint("NewApi")
	private void initDate() {
		backImg = (ImageView) findViewById(R.id.back_img);
		rightImg = (ImageView) findViewById(R.id.right_img);
	    titleText = (TextView) findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		titleText.setText("我");
		titleText.setTextColor(getResources().getColor(R.color.me));
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
		tvTitleRight.setText("编辑");
		tvTitleRight.setTextSize(14);
		tvTitleRight.setTextColor(getResources().getColor(R.color.me));
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != userInfo) {
					Intent intentEdite = new Intent(MeActivity.this,
							ModifyInfo.class);
					intentEdite.putExtra("userInfo", userInfo);
					startActivityForResult(intentEdite, 100);
				} else {
					Toast.makeText(MeActivity.this,
							getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Binds the header views from view and registers this activity as click listener for the
	 * navigation rows. The userType branch binds only the personal or only the group text views,
	 * so the other set stays null.
	 */
	private void initViews(View view) {
		iv_theme_bg = (ImageView) view.findViewById(R.id.iv_theme_bg);
		// The theme background opens the theme dialog on a plain click.
		iv_theme_bg.setOnClickListener(new OnLongclick());
		ll_faction = (LinearLayout) view.findViewById(R.id.ll_faction);
		ll_person = (LinearLayout) view.findViewById(R.id.ll_person);
		tv_title_signature = (TextView) view.findViewById(R.id.tv_title_signature);
		tv_title_introduce = (TextView) view.findViewById(R.id.tv_title_introduce);
		home_image_list = (LinearLayout) view.findViewById(R.id.home_image_list);
		rl_photo = (RelativeLayout) view.findViewById(R.id.rl_photo);
		rl_report = (RelativeLayout) view.findViewById(R.id.rl_report);
		rl_activity = (RelativeLayout) view.findViewById(R.id.rl_activity);
		rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);
		rl_donate_circle = (RelativeLayout) view
				.findViewById(R.id.rl_donate_circle);
		rlgetMyCirclesDonatedList = (RelativeLayout) view
				.findViewById(R.id.rlgetMyCirclesDonatedList);
		rl_ActivitysDonatedListWith = (RelativeLayout) view
				.findViewById(R.id.rl_ActivitysDonatedListWith);
		rlActivityVistMemeber = (RelativeLayout) view
				.findViewById(R.id.rlActivityVistMemeber);
		rl_UserDonateActivityList = (RelativeLayout) view
				.findViewById(R.id.rl_UserDonateActivityList);
		rl_company = (RelativeLayout) view.findViewById(R.id.rl_company);
		tvPostActivityCount = (TextView) view
				.findViewById(R.id.tvPostActivityCount);
		tvCompany = (TextView) view.findViewById(R.id.tvCompany);
		tvCareer = (TextView) view.findViewById(R.id.tvCareer);
		school_inport = (TextView) view.findViewById(R.id.school_inport);
		tvUserDonateActivityCount = (TextView) view
				.findViewById(R.id.tvUserDonateActivityCount);
		tvUserDonateCircleCount = (TextView) view
				.findViewById(R.id.tvUserDonateCircleCount);
		tvSchoolList = (TextView) findViewById(R.id.tvSchoolList);
		scholl_line = (TextView) findViewById(R.id.scholl_line);
		tvActivityJoinCount = (TextView) view.findViewById(R.id.tvActivityJoinCount);
		tvActivityDonateCount = (TextView) view.findViewById(R.id.tvActivityDonateCount);
		tvCircleDonateCount = (TextView) view.findViewById(R.id.tvCircleDonateCount);
		tvSetNewVersion = (TextView) findViewById(R.id.tvSetNewVersion);
		ll_piclist = (LinearLayout) view.findViewById(R.id.ll_piclist);
		ll_report = (LinearLayout) view.findViewById(R.id.ll_report);
		ll_company = (RelativeLayout) view.findViewById(R.id.ll_company);
		ll_name = (RelativeLayout) view.findViewById(R.id.ll_name);
		rl_schoolList = (RelativeLayout) findViewById(R.id.rl_schoolList);
		rlActivityVistMemeber.setOnClickListener(this);
		ll_piclist.setOnClickListener(this);
		if (userType == 0) {
			tv_title_signature.setVisibility(View.GONE);
			tv_title_introduce.setVisibility(View.GONE);
			tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);
			tvClassName = (TextView) view.findViewById(R.id.tvClassName);
			tvAge = (TextView) view.findViewById(R.id.tvAge);
			tvSchoolTime = (TextView) view.findViewById(R.id.tvSchoolTime);
			tvMarital = (TextView) view.findViewById(R.id.tvMarital);
			tvUserId = (TextView) view.findViewById(R.id.tvUserId);
			tvCity = (TextView) view.findViewById(R.id.tvCity);
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			sexView = (ImageView) view.findViewById(R.id.sexView);
		} else {
			tv_title_signature.setVisibility(View.GONE);
			tv_title_introduce.setVisibility(View.GONE);
			tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
			tvGroupSchool = (TextView) view.findViewById(R.id.tvGroupSchool);
			tvGroupAdmins = (TextView) view.findViewById(R.id.tvGroupAdmins);
			tvGroupUserId = (TextView) view.findViewById(R.id.tvGroupUserId);
		}
		ivHead = (ImageView) view.findViewById(R.id.ivHead);
		tvIntroduce = (TextView) view.findViewById(R.id.tvIntroduce);
		rl_photo.setOnClickListener(this);
		rl_activity.setOnClickListener(this);
		ll_report.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		rl_donate_circle.setOnClickListener(this);
		rlgetMyCirclesDonatedList.setOnClickListener(this);
		rl_ActivitysDonatedListWith.setOnClickListener(this);
		rl_UserDonateActivityList.setOnClickListener(this);
		tvCompany.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		ll_company.setOnClickListener(this);
		home_image_list.setOnClickListener(this);
		ivHead.setOnClickListener(this);
	}
	
	/**
	 * Waits 1000 ms on the main-thread handler, then reissues getUserInfo. It stamps the refresh
	 * label and stops the refresh header right after the request is issued.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserInfo();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}
	
	/**
	 * The callback runs the UserInfo branch only when the parser produced a UserInfo; any other
	 * result is shown as a toast of result.toString().
	 */
	public void getUserInfo() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserInfo";
		vo.context = this;
		vo.jsonParser = new UserInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("targetUserId", userId);
		vo.requestDataMap.put("token", token);
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (null == MeActivity.this) {
				} else {
					if (result instanceof UserInfo) {
						userInfo = (UserInfo) result;
						String backGroudImg = userInfo.getBackGroupImg();
						ImageLoader.getInstance().displayImage(backGroudImg,
								iv_theme_bg);
						// Rebuilds the one-entry picture list from the original and thumbnail head
						// image URLs.
						images.clear();
						if (pic == null) {
							pic = new Pic();
						}
						pic.setOrientUrl(userInfo.getOrientHeadImg());
						pic.setThumbUrl(userInfo.getHeadImg());
						images.add(pic);
						piclist.setAll(images);
						// Caching the theme URL lets onResume show the background before the next
						// fetch completes.
						if (backGroudImg != null) {
							PreferenceUtil.setPrefString(MeActivity.this,
									"user_info", 0, "user_theme", backGroudImg);
						}
						// Rebuilds the image strip from scratch on each fetch. Each thumbnail is a
						// 60dp center-cropped square, with a 3dp gap after every image except the
						// last, so three images take 3*60 + 2*3 = 186dp of width.
						ArrayList<Pic> list = userInfo.getImgList();
						if (list != null) {
							home_image_list.removeAllViews();
							for (int i = 0; i < list.size(); i++) {
								ImageView imageView = new ImageView(
										MeActivity.this);
								imageView
										.setScaleType(ScaleType.CENTER_CROP);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										Utils.dip2px(MeActivity.this, 60),
										Utils.dip2px(MeActivity.this, 60));
								if (i != list.size() - 1) {
									params.setMargins(0, 0,
											Utils.dip2px(MeActivity.this, 3), 0);
								}
								imageView.setLayoutParams(params);
								imageLoader.displayImage(
										list.get(i).getThumbUrl(), imageView);
								home_image_list.addView(imageView);
							}
						}
						if (userType == 0) {
							tvSchoolName.setText(userInfo.getSchoolName());
							if (!userInfo.getIndividuality().equals("")) {
								tvCompany.setText(userInfo.getIndividuality());
							}
							// Sex 0 shows the girl icon, and any value other than 0 and -1 shows
							// the man icon. -1 only makes the view visible and keeps whatever
							// image it already had.
							if (userInfo.getSex() == 0) {
								sexView.setImageResource(R.drawable.girl);
							} else if (userInfo.getSex() == -1) {
								sexView.setVisibility(View.VISIBLE);
							} else {
								sexView.setImageResource(R.drawable.man);
							}
							// With a school time of 2010 and class name A, the class line reads
							// "2010 A" and the time view is shown. Without a school time, the
							// class name stands alone and the time view is hidden.
							if (!userInfo.getSchoolTime().equals("")) {
								tvClassName
										.setText(userInfo.getSchoolTime() + " "
												+ userInfo.getClassName());
								tvSchoolTime.setText(userInfo.getSchoolTime());
								tvSchoolTime.setVisibility(View.VISIBLE);
							} else {
								tvSchoolTime.setVisibility(View.GONE);
								tvClassName.setText(userInfo.getClassName());
							}
							tvUserId.setText(userInfo.getUserId());
							tvCity.setText(userInfo.getCity());

							tvUserName.setText(userInfo.getUserName());
							// Both branches hide the school list row; the text is still set when a
							// value is present.
							String afterSchool = userInfo.getSchoolEntredList();
							if (afterSchool != null && !afterSchool.equals("")) {
								tvSchoolList.setText(afterSchool);
								rl_schoolList.setVisibility(View.GONE);
								scholl_line.setVisibility(View.GONE);
							} else {
								rl_schoolList.setVisibility(View.GONE);
								scholl_line.setVisibility(View.GONE);
							}
							// This replaces the city set above, so tvCity ends up showing the home
							// town.
							tvCity.setText(userInfo.getHomeTown());
							tvMarital.setText(userInfo.getMaritalStatus());
							tvAge.setText(userInfo.getAge() + "岁");
							// The entrance time is treated as seconds and multiplied by 1000
							// because Date expects milliseconds. Both operands are long, so the
							// product does not overflow int.
							if (userInfo.getEntranceTime() != 0l) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy/MM");
								String postTime = sdf.format(new Date(userInfo
										.getEntranceTime() * 1000));
							}
							// A graduate time that is present and not "0" enables the report text
							// when the circle list is non-empty; an ArrayList's toString is "[]"
							// only when it is empty. The first circle's topic has its spaces and
							// newlines turned into HTML, passes through
							// expressionParser.msgConvert, and is rendered with
							// imageGetter_resource.
							if (userInfo.getGraduateTime() != null
									&& !userInfo.getGraduateTime().equals("0")) {
								rl_report.setVisibility(View.GONE);
								ArrayList<Circle> circlesList = userInfo
										.getCircleList();
								if (!circlesList.toString().equals("[]")) {
									String reportSchool = circlesList.get(0)
											.getTopicContent();
									if (!reportSchool.equals("")) {
										String content = expressionParser
												.msgConvert(replaceSpaceToCode(reportSchool));
										school_inport
												.setText(Html
														.fromHtml(
																content,
																imageGetter_resource,
																null));
									}
								}
								if (!userInfo.getIndividuality().equals("")) {
									ll_company.setVisibility(View.GONE);
								} else {
									ll_company.setVisibility(View.GONE);
								}

							} else {
								rl_report.setVisibility(View.GONE);
							}
							// Personal accounts show their individuality text as the introduction;
							// the group branch below uses the description instead.
							tvIntroduce.setText(userInfo.getIndividuality());
							ll_name.setVisibility(View.GONE);
						} else {
							// Group accounts fill the group-only views bound in initViews. Those
							// views are null for userType 0, and the personal views are null here.
							rl_report.setVisibility(View.GONE);
							ll_name.setVisibility(View.GONE);
							tvGroupName.setText(userInfo.getGroupName());
							tvGroupSchool.setText(userInfo.getSchoolName());
							tvGroupAdmins.setText(userInfo.getAdmins());
							tvGroupUserId.setText(userInfo.getUserId());
							tvIntroduce.setText(userInfo.getDes());
						}
						// Each count is wrapped in parentheses, so 12 is shown as (12).
						tvPostActivityCount.setText("("
								+ userInfo.getPostActivityCount() + ")");
						tvUserDonateActivityCount.setText("("
								+ userInfo.getUserCircleCount() + ")");
						tvUserDonateCircleCount.setText("("
								+ userInfo.getUserFollowSchoolCount() + ")");
						tvActivityJoinCount.setText("("
								+ userInfo.getActivityJoinCount() + ")");
						tvActivityDonateCount.setText("("
								+ userInfo.getFollowerCount() + ")");
						tvCircleDonateCount.setText("("
								+ userInfo.getFanCount() + ")");
						// parseFloat throws NumberFormatException for a non-numeric string and
						// NullPointerException for null, which would skip the head image and
						// preference updates that follow.
						remainIncome = Float.parseFloat(userInfo
								.getRemainIncome());
						imageLoader.displayImage(userInfo.getHeadImg(),
								ivHead);
						// Saved so onResume can show the head image without waiting for a fetch.
						PreferenceUtil.setPrefString(MeActivity.this,
								"user_info", 0, "user_headimg",
								userInfo.getHeadImg());
					} else {
						CommUtil.showToastMessage(MeActivity.this,
								result.toString());
					}
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Makes plain text survive Html.fromHtml, which collapses runs of spaces and ignores newlines.
	 * "a  b" followed by a newline and "c" becomes "a&nbsp;&nbsp;b<br/>c". Null is returned
	 * unchanged.
	 */
	public String replaceSpaceToCode(String str) {
		return str != null ? str.replace(" ", "&nbsp;").replace("\n", "<br/>") : str;
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * Dispatches header clicks by view id. The picture list, the photo row, the image strip and
	 * the donate-activity row all open CircleListActivity for the user's own id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_piclist:
		case R.id.rl_photo:
			Intent intentImg = new Intent(MeActivity.this,
					CircleListActivity.class);
			intentImg.putExtra("targetUserId", userId);
			startActivity(intentImg);
			break;
		// Shows a two-button dialog. Each button starts its capture or pick and then dismisses the
		// dialog, so the dialog is gone by the time the result returns.
		case R.id.ivHead:
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_upload_headimg, null);
			dialogUpLoadHead = new Dialog(this, R.style.Custom_Progress);
			dialogUpLoadHead.setContentView(ppLayout);
			dialogUpLoadHead.setCanceledOnTouchOutside(true);
			dialogUpLoadHead.show();
			Button btn_take_photo = (Button) ppLayout
					.findViewById(R.id.btn_take_photo);
			btn_take_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					takePhotos();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			Button btn_from_photo = (Button) ppLayout
					.findViewById(R.id.btn_from_photo);
			btn_from_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					localUpload();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			break;
		// rl_company and ll_company start the same editor with the company description and
		// userType "1". Both need userInfo and use request code 100, so a result code of 100
		// refreshes the page.
		case R.id.rl_company:
			if (null == userInfo) {
				Toast.makeText(this, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intentCom = new Intent(MeActivity.this,
					EditUnitIntroductionActivity.class);
			intentCom.putExtra("companyDes", userInfo.getCompanyDes());
			intentCom.putExtra("userType", "1");
			startActivityForResult(intentCom, 100);
			break;
		case R.id.ll_company:
			if (null == userInfo) {
				Toast.makeText(this, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intentUnit = new Intent(MeActivity.this,
					EditUnitIntroductionActivity.class);
			intentUnit.putExtra("companyDes", userInfo.getCompanyDes());
			intentUnit.putExtra("userType", "1");
			startActivityForResult(intentUnit, 100);
			break;
		// The full circle list is always sent. The report extras taken from the first circle are
		// added only when the list is non-empty.
		case R.id.ll_report:
			if (null != userInfo) {
				ArrayList<Circle> circles = userInfo.getCircleList();
				Intent intent1 = new Intent(this, AlmaMaterReportActivity.class);
				if (!circles.toString().equals("[]")) {
					intent1.putExtra("master_report", circles);
					intent1.putExtra("topicContent", circles.get(0)
							.getTopicContent());
					intent1.putExtra("imgList", circles.get(0).getImgList());
				}
				intent1.putExtra("circleList", circles);
				startActivityForResult(intent1, 100);
			} else {
				Toast.makeText(this, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_activity:
			Intent intentActivity = new Intent(MeActivity.this,
					MySportListActivity.class);
			intentActivity.putExtra("targetUserId", userId);
			startActivity(intentActivity);
			break;
		case R.id.rl_UserDonateActivityList:
			Intent intentUserDonateActivity = new Intent(MeActivity.this,
					CircleListActivity.class);
			intentUserDonateActivity.putExtra("targetUserId", userId);
			startActivity(intentUserDonateActivity);
			break;
		case R.id.rl_donate_circle:
			// Rows that pass targetUserId do nothing when userId is null.
			if (userId != null) {
				Intent intentDonate = new Intent(MeActivity.this,
						UserNoticeSchoolListActivity.class);
				intentDonate.putExtra("targetUserId", userId);
				startActivity(intentDonate);
			}
			break;
		case R.id.rlActivityVistMemeber:
			Intent intentVist = new Intent(MeActivity.this,
					MyActivitysJoinedListActivity.class);
			startActivity(intentVist);
			break;
		case R.id.rl_ActivitysDonatedListWith:
			if (userId != null) {
				Intent intentDonate = new Intent(MeActivity.this,
						MyFollowUserListActivity.class);
				intentDonate.putExtra("targetUserId", userId);
				startActivity(intentDonate);
			}
			break;
		case R.id.rlgetMyCirclesDonatedList:
			if (userId != null) {
				Intent intentFollow = new Intent(MeActivity.this,
						OtherFollowMeUserListActivity.class);
				intentFollow.putExtra("targetUserId", userId);
				startActivity(intentFollow);
			}
			break;
		case R.id.rl_set:
			Intent intentFav = new Intent(MeActivity.this, SetActivity.class);
			startActivity(intentFav);
			break;
		case R.id.home_image_list:
			Intent intentHome = new Intent(MeActivity.this,
					CircleListActivity.class);
			intentHome.putExtra("targetUserId", userId);
			startActivity(intentHome);
			break;
		default:
			break;
		}

	}

	/**
	 * Asks the camera app to write the full image to imageUri. The result returns as
	 * CAMERA_SMALL_PICTURE, which crops that same file.
	 */
	private void takePhotos() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_SMALL_PICTURE);
	}

	/**
	 * Opens the media gallery picker. The picked content URI returns under CHOOSE_BIG_PICTURE.
	 */
	private void localUpload() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	/**
	 * A request code of 100 with a result code of 100 refetches the profile before the switch. The
	 * switch has no case for 100, nor for the theme list's 11.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 100) {
			getUserInfo();
		}
		String phoneType = null;
		// phoneType stays null unless the device model string is X600; that value changes the crop
		// aspect ratio.
		if (Build.MODEL.equals("X600")) {
			phoneType = Build.MODEL;
		}
		switch (requestCode) {
		// The crop of the camera image has finished, so the file behind imageUri is uploaded as
		// code 1.
		case UPLOAD_CAMERA_PICTURE:
			if (resultCode == RESULT_OK) {
				CommUtil.showToastMessage(MeActivity.this, "开始上传头像");
				uploadImgNew(imageUri, 1);
			} else {
				CommUtil.showToastMessage(MeActivity.this, "裁剪失败");
			}
			break;
		case CAMERA_SMALL_PICTURE:
			if (resultCode == RESULT_OK) {
				flagUpLoad = true;
				cropImageUri(imageUri, UPLOAD_CAMERA_PICTURE, phoneType);
			}
			break;
		// This branch checks data rather than resultCode. The picked image is resolved to a file
		// path, compressed to a temporary copy, and the copy's file URI is cropped under
		// UPLOAD_CHOOSE_PICTURE. A null compression result ends the flow with a read-failure
		// toast.
		case CHOOSE_BIG_PICTURE:
			if (data != null) {
				chooseUri = data.getData();
				tempFilePath = PictureCompress.StartCompress(
						getAbsoluteImagePath(chooseUri), MeActivity.this);
				if (tempFilePath == null) {
					CommUtil.showToastMessage(MeActivity.this, "图片读取失败");
					break;
				}
				File file = new File(tempFilePath);
				chooseUri = Uri.fromFile(file);
				flagUpLoad = true;
				cropImageUri(chooseUri, UPLOAD_CHOOSE_PICTURE, phoneType);
			}
			break;
		// The crop of the gallery copy has finished, so it is uploaded as code 5, which sends
		// tempFilePath.
		case UPLOAD_CHOOSE_PICTURE:
			if (resultCode == RESULT_OK) {
				uploadImgNew(chooseUri, 5);
			}
			break;
		}
	}

	/**
	 * Starts the system crop action on uri and writes its output back to uri itself, so the upload
	 * step reads the cropped image from the same place. The aspect ratio is 1:1 by default and
	 * 10:8 for the X600 model.
	 */
	private void cropImageUri(Uri uri, int code, String phoneType) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		if (phoneType == null) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else {
			if (phoneType.equals("X600")) {
				intent.putExtra("aspectX", 10);
				intent.putExtra("aspectY", 8);
			}
		}
		// The output size is 160x160 pixels whatever aspect ratio was requested.
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, code);
	}

	/**
	 * Does nothing when uri is null. Otherwise it previews the image in ivHead, then uploads a
	 * file chosen by code. On a FileUpload reply it stores the id and calls modifyUserInfoHeadImg;
	 * any other reply is shown as a toast.
	 */
	public void uploadImgNew(Uri uri, int code) {
		if (uri != null) {
			ContentResolver cr = getContentResolver();
			try {
				// If the preview stream cannot be opened, the error is only logged and the upload
				// below still runs.
				Bitmap bmp = BitmapFactory.decodeStream(cr.openInputStream(uri));
				ivHead.setImageBitmap(bmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String filePath;
			// Code 1 compresses the headImage file under the image cache path and uploads the
			// result. Any other code uploads tempFilePath, which the gallery branch of
			// onActivityResult must have set first.
			if (1 == code) {
				filePath = PictureCompress.StartCompress(ImageCache
						.getCachePath(this) + "/headImage", MeActivity.this);
			} else {
				filePath = tempFilePath;
			}
			File file = new File(filePath);
			RequestVo vo = new RequestVo();
			vo.requestUrl = "uploadImgFile";
			vo.context = context;
			vo.jsonParser = new FileUploadParser();
			vo.file = file;
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("token", token);
			vo.requestDataMap.put("userId", userId);
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object result, boolean isSuccess) {
					if (result instanceof FileUpload) {
						FileUpload file = (FileUpload) result;
						fileUploadId = file.getFileUploadId();
						CommUtil.showToastMessage(MeActivity.this, "头像换取成功");
						modifyUserInfoHeadImg();
					} else {
						CommUtil.showToastMessage(context,
								result.toString());
					}
				}
				@Override
				public void processView() {

				}
			});
		}
	}

	/**
	 * Sends modifyUserInfo with the new head image id. On a FileUpload reply the returned head
	 * image URL is stored through Engine and the profile is fetched again, which also refreshes
	 * the cached preference URL.
	 */
	private void modifyUserInfoHeadImg() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "modifyUserInfo";
		vo.context = MeActivity.this;
		vo.jsonParser = new FileUploadParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		// headImgId is left out when the upload returned no id or an empty one.
		if (fileUploadId != null && !fileUploadId.equals("")) {
			vo.requestDataMap.put("headImgId", fileUploadId);
		}

		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (result instanceof FileUpload) {
					FileUpload fileLoad = (FileUpload) result;
					String headImg = fileLoad.getHeadImg();
					engine.setHeadImg(MeActivity.this, headImg);
					getUserInfo();
				} else {
					CommUtil.showToastMessage(MeActivity.this, "编辑失败");
				}
			}

			@Override
			public void processView() {

			}
		});

	}

	/**
	 * Returns the file path stored in the MediaStore DATA column for the picked content URI, read
	 * from the first row, and closes the cursor before returning.
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(uri,
				proj,
				null,
				null,
				null);

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();
		String path = cursor.getString(column_index);

		cursor.close();
		return path;
	}

	/**
	 * Shows again the theme and head image URLs cached by the last successful fetch. Each one is
	 * skipped when nothing has been saved yet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(MeActivity.this);
		}
		String themeImg = PreferenceUtil.getPrefString(MeActivity.this,
				"user_info", 0, "user_theme", null);
		if (themeImg != null) {
			imageLoader.displayImage(themeImg, iv_theme_bg);
		}
		String headImgUrl = PreferenceUtil.getPrefString(MeActivity.this,
				"user_info", 0, "user_headimg", null);
		if (headImgUrl != null) {
			imageLoader.displayImage(headImgUrl, ivHead);
		}
	}

	/**
	 * Shows themeImg as the header background without saving it to preferences.
	 */
	public void updateTheme(String themeImg) {
		ImageLoader.getInstance().displayImage(themeImg, iv_theme_bg);
	}


	/**
	 * Click listener for the theme background. It shows a dialog whose button opens
	 * ThemeListActivity under request code 11 and then dismisses the dialog.
	 */
	class OnLongclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			View ppLayout = LayoutInflater.from(MeActivity.this).inflate(
					R.layout.layout_me_theme, null);
			dialogRegist = new Dialog(MeActivity.this, R.style.Custom_Progress);
			dialogRegist.setContentView(ppLayout);
			dialogRegist.setCanceledOnTouchOutside(true);
			dialogRegist.show();
			Button btn_change_theme = (Button) ppLayout
					.findViewById(R.id.btn_change_theme);
			btn_change_theme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MeActivity.this,
							ThemeListActivity.class);
					MeActivity.this.startActivityForResult(intent, 11);
					dialogRegist.dismiss();
				}
			});
		}
	}
}
