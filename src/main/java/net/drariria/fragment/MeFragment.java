/*
 * Shows the signed-in user's own profile page as the header of a pull-to-refresh XListView.
 * onViewCreated reads the user id, token, head image URL and user type from Engine. It then wires
 * up the header views, showing the person block when the type is 0 and the group block otherwise,
 * and calls getUserInfo. That request's callback fills the header with the returned UserInfo and
 * stores the theme and head image URLs in the "user_info" preferences, which onResume reads back
 * so the images reappear before new data arrives. Clicks on header rows open list, picture, theme
 * and withdrawal screens, most of them with the current user id as "targetUserId".
 */
package net.drariria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.MyApplication;
import net.drariria.R;
import net.drariria.activity.ThemeListActivity;
import net.drariria.activity.GetCrashActivity;
import net.drariria.activity.MyActivitysDonatedListActivity;
import net.drariria.activity.MyActivitysJoinedListActivity;
import net.drariria.activity.MyCirclesDonatedListActivity;
import net.drariria.activity.ShowAlbumBigPic;
import net.drariria.activity.UserActivityListActivity;
import net.drariria.activity.UserDonateActivityListActivity;
import net.drariria.activity.UserDonateCircleListActivity;
import net.drariria.activity.UserFavListActivity;
import net.drariria.activity.UserImgListActivity;
import net.drariria.adapter.AppListAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.model.App;
import net.drariria.model.PictureList;
import net.drariria.parser.UserInfoParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.Utils;
import net.drariria.view.XListView;
import net.drariria.vo.Pic;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserInfo;

/**
 * Handles every header click in onClick and pull-to-refresh through the IXListViewListener
 * callbacks; the profile content lives in headView, not in list rows.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener,
		GlobalConstant, XListView.IXListViewListener {

	public static final String TAG = MeFragment.class.getSimpleName();
	/**
	 * Field initializers run before onViewCreated assigns userId, so this string is built from
	 * whatever userId holds at construction time.
	 */
	String NAME = this.userId + "Theme";
	private LinearLayout ll_faction, ll_person;
	private Activity mActivity;
	private TextView tv_title_signature, tv_title_introduce;
	/**
	 * 发布的活动个数.
	 */
	private TextView tvPostActivityCount;

	/**
	 * 查询我报名的活动个数.
	 */
	private TextView tvActivityJoinCount;

	/**
	 * 我捐助的圈子个数.
	 */
	private TextView tvCircleDonateCount;

	/**
	 * 查询我收藏的个数.
	 */
	private TextView tvCollect;

	private TextView tvUserName;// 只有人用

	/**
	 * 查询我捐助的活动.
	 */
	private TextView tvActivityDonateCount;

	/**
	 * 查询我捐助的圈子.
	 */
	private TextView tvUserDonateCircleCount;
	/**
	 * 查询我捐助的活动.
	 */
	private TextView tvUserDonateActivityCount;

	/**
	 * 头像.
	 */
	private ImageView ivHead;

	/**
	 * 简介.
	 */
	private TextView tvIntroduce;// 对于人和对于团体不一样，人显示个性签名，团体显示圈子介绍

	/**
	 * 用户性别.
	 */
	private TextView tvSex;

	/**
	 * 用户id.
	 */
	private TextView tvUserId;

	/**
	 * 用户班级.
	 */
	private TextView tvClassName;

	/**
	 * 用户年龄.
	 */
	private TextView tvAge;

	/**
	 * 入学时间.
	 */
	private TextView tvEntranceTime;

	/**
	 * 学校名称.
	 */
	private TextView tvSchoolName;

	/**
	 * 用户地点.
	 */
	private TextView tvCity;

	/**
	 * 用户是否结婚.
	 */
	private TextView tvMarital;

	/**
	 * Filled from Engine in onViewCreated and sent as both "userId" and "targetUserId", so the
	 * profile requested is always the caller's own.
	 */
	public String userId;
	public UserInfo userInfo;

	/**
	 * 查询我捐助的活动.
	 */
	private RelativeLayout rl_UserDonateActivityList;

	/**
	 * 查询我的活动.
	 */
	private RelativeLayout rl_activity;

	/**
	 * 查询我捐助的圈子.
	 */
	private RelativeLayout rl_donate_circle;

	/**
	 * 提现.
	 */
	private Button btnWithdrawals;

	/**
	 * 目前该用户剩余额.
	 */
	private TextView tvRemainIncome;

	/**
	 * 返回的圈子管理员.
	 */
	private TextView tvGroupAdmins;// 团体

	/**
	 * 圈子(返回的).
	 */
	private TextView tvGroupName;// 团体

	/**
	 * 圈子的学校(返回的).
	 */
	private TextView tvGroupSchool;// 团体

	/**
	 * 团体的用户id.
	 */
	private TextView tvGroupUserId;// 团体
	/**
	 * 总收入.
	 */
	private TextView tvTotalIncome;
	/**
	 * 查看我的图片.
	 */
	private RelativeLayout rl_photo;

	/**
	 * 我收藏的圈子/活动.
	 */
	private RelativeLayout rl_fav;

	/**
	 * 查询我报名的活动.
	 */
	private RelativeLayout rlActivityVistMemeber;
	/**
	 * 查询我捐助的圈子.
	 */
	private RelativeLayout rlgetMyCirclesDonatedList;
	/**
	 * 查询我捐助的活动.
	 */
	private RelativeLayout rl_ActivitysDonatedListWith;
	Engine engine;
	private String token;
	private ImageLoader imageLoader;
	private XListView xListView;
	private View headView;
	/**
	 * 0 selects the person layout and person fields; any other value selects the group layout and
	 * group fields, both in initViews and in the getUserInfo callback.
	 */
	private int userType;
	private String headImgUrl;
	/**
	 * 用户背景图.
	 */
	private ImageView iv_theme_bg;
	private ArrayList<App> list = new ArrayList<App>();
	private Handler mHandler = new Handler();
	private LinearLayout ll_piclist, home_image_list;
	/**
	 * Holds exactly one Pic for the head image after each successful load; piclist wraps it for
	 * ShowAlbumBigPic, and the same pic object is reused across refreshes.
	 */
	private List<Pic> images = new ArrayList<Pic>();
	private PictureList piclist = new PictureList();
	Pic pic;
	/**
	 * Parsed from the server's remaining-income string and sent to the withdrawal screen; it stays
	 * 0 until the first successful load.
	 */
	private float remainIncome;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the Context for every view, intent and preference call; the server callback
		// checks it for null before touching views.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.activity_me_listview, container,
				false);
		xListView = (XListView) view.findViewById(R.id.lv_me);
		// The header is inflated separately and later passed to initViews, so all profile views
		// are looked up in headView rather than in the root view.
		headView = inflater.inflate(R.layout.activity_me, null);
		xListView.addHeaderView(headView);
		// Only pull-to-refresh is used; loading more is switched off, which is why onLoadMore does
		// nothing.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this, 13);
		// The header is added before the adapter is set, which older ListView versions require.
		xListView
				.setAdapter(new AppListAdapter(mActivity, list));

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		// These values must be read before initViews, because initViews branches on userType to
		// decide which fields to look up.
		userId = engine.getUserId(mActivity);
		token = engine.getToken(mActivity);
		headImgUrl = engine.getHeadImg(mActivity);
		userType = engine.getUserType(mActivity);
		initViews(headView);
		if (userType == 0) {
			ll_person.setVisibility(View.VISIBLE);
			ll_faction.setVisibility(View.GONE);
		} else {
			ll_person.setVisibility(View.GONE);
			ll_faction.setVisibility(View.VISIBLE);
		}

		getUserInfo();

		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(mActivity);
		}
		// Shows the cached head image at once; the callback replaces it with the server's URL when
		// data arrives.
		if (headImgUrl != null && !headImgUrl.trim().equals("")) {
			imageLoader.displayImage(headImgUrl, ivHead);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Fields for the other user type are never looked up here and stay null, so any code that
	 * touches person or group fields must branch on userType the same way.
	 */
	private void initViews(View view) {
		iv_theme_bg = (ImageView) view.findViewById(R.id.iv_theme_bg);
		// Despite its name, OnLongclick is registered as a plain click listener and opens the
		// theme dialog.
		iv_theme_bg.setOnClickListener(new OnLongclick());
		ll_faction = (LinearLayout) view.findViewById(R.id.ll_faction);
		ll_person = (LinearLayout) view.findViewById(R.id.ll_person);
		tv_title_signature = (TextView) view
				.findViewById(R.id.tv_title_signature);
		tv_title_introduce = (TextView) view
				.findViewById(R.id.tv_title_introduce);
		home_image_list = (LinearLayout) view.findViewById(R.id.home_image_list);

		rl_photo = (RelativeLayout) view.findViewById(R.id.rl_photo);
		rl_activity = (RelativeLayout) view.findViewById(R.id.rl_activity);
		rl_fav = (RelativeLayout) view.findViewById(R.id.rl_fav);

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
		tvPostActivityCount = (TextView) view
				.findViewById(R.id.tvPostActivityCount);
		tvUserDonateActivityCount = (TextView) view
				.findViewById(R.id.tvUserDonateActivityCount);
		tvUserDonateCircleCount = (TextView) view
				.findViewById(R.id.tvUserDonateCircleCount);
		tvActivityJoinCount = (TextView) view
				.findViewById(R.id.tvActivityJoinCount);
		tvActivityDonateCount = (TextView) view
				.findViewById(R.id.tvActivityDonateCount);
		tvCircleDonateCount = (TextView) view
				.findViewById(R.id.tvCircleDonateCount);

		tvCollect = (TextView) view.findViewById(R.id.tvCollect);
		btnWithdrawals = (Button) view.findViewById(R.id.btnWithdrawals);
		ll_piclist = (LinearLayout) view.findViewById(R.id.ll_piclist);
		rlActivityVistMemeber.setOnClickListener(this);
		ll_piclist.setOnClickListener(this);
		if (userType == 0) {

			tv_title_signature.setVisibility(View.VISIBLE);
			tv_title_introduce.setVisibility(View.GONE);

			tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);
			tvClassName = (TextView) view.findViewById(R.id.tvClassName);
			tvAge = (TextView) view.findViewById(R.id.tvAge);
			tvMarital = (TextView) view.findViewById(R.id.tvMarital);
			tvUserId = (TextView) view.findViewById(R.id.tvUserId);
			tvCity = (TextView) view.findViewById(R.id.tvCity);
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);

		} else {
			tv_title_signature.setVisibility(View.GONE);
			tv_title_introduce.setVisibility(View.VISIBLE);

			tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
			tvGroupSchool = (TextView) view.findViewById(R.id.tvGroupSchool);
			tvGroupAdmins = (TextView) view.findViewById(R.id.tvGroupAdmins);
			tvGroupUserId = (TextView) view.findViewById(R.id.tvGroupUserId);

		}
		ivHead = (ImageView) view.findViewById(R.id.ivHead);
		tvIntroduce = (TextView) view.findViewById(R.id.tvIntroduce);
		tvRemainIncome = (TextView) view.findViewById(R.id.tvRemainIncome);
		rl_photo.setOnClickListener(this);
		rl_activity.setOnClickListener(this);
		btnWithdrawals.setOnClickListener(this);
		rl_fav.setOnClickListener(this);
		rl_donate_circle.setOnClickListener(this);
		rlgetMyCirclesDonatedList.setOnClickListener(this);
		rl_ActivitysDonatedListWith.setOnClickListener(this);
		rl_UserDonateActivityList.setOnClickListener(this);
		home_image_list.setOnClickListener(this);
		ivHead.setOnClickListener(this);
	}

	/**
	 * 查看用户信息.
	 */
	public void getUserInfo() {
		// requestUrl names the server method; UserInfoParser turns the JSON reply into a UserInfo,
		// and any other object passed to processData is treated as an error.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserInfo";
		vo.context = mActivity;
		// 将返回的JSON数据解析为UserInfo对象
		vo.jsonParser = new UserInfoParser();
		// 服务端需要的参数
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("targetUserId", userId);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The progress dialog is closed on both the data path and the processView path, so
				// it is dismissed whichever callback runs.
				closeProgressDialog();
				if (MeFragment.this.mActivity != null) {
					// A non-UserInfo result is shown through its toString(), so the parser's error
					// object doubles as the toast text.
					if (paramObject instanceof UserInfo) {

						userInfo = (UserInfo) paramObject;
						String backGroudImg = userInfo.getBackGroupImg();
						ImageLoader.getInstance().displayImage(backGroudImg,
								iv_theme_bg);
						// 头像大图
						images.clear();
						if (pic == null) {
							pic = new Pic();
						}
						pic.setOrientUrl(userInfo.getOrientHeadImg());
						pic.setThumbUrl(userInfo.getHeadImg());
						images.add(pic);
						piclist.setAll(images);
						// Persisting the background URL lets onResume redraw it without waiting
						// for the network; a null URL leaves the earlier stored value in place.
						if (backGroudImg != null) {
							PreferenceUtil.setPrefString(mActivity,
									"user_info", 0, "user_theme", backGroudImg);
						}

						// This local list shadows the adapter's field of the same name; it holds
						// the user's album thumbnails.
						ArrayList<Pic> list = userInfo.getImgList();
						if (list != null) {
							// Removing old thumbnails first stops a refresh from appending a
							// second copy of the row.
							home_image_list.removeAllViews();

							for (int i = 0; i < list.size(); i++) {
								ImageView imageView = new ImageView(mActivity);
								imageView
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
								// Each thumbnail is a 60dp square, with a 3dp right margin on all
								// but the last, so three images take 60+3+60+3+60 = 189dp.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										Utils.dip2px(mActivity, 60),
										Utils.dip2px(mActivity, 60));
								if (i != list.size() - 1) {
									params.setMargins(0, 0, Utils.dip2px(
											mActivity, 3), 0);
								}
								imageView.setLayoutParams(params);
								imageLoader
										.displayImage(
												list.get(i).getThumbUrl(),
												imageView);
								home_image_list.addView(imageView);
							}
						}
						if (userType == 0) {
							tvSchoolName.setText(userInfo.getSchoolName());
							tvClassName.setText(userInfo.getClassName());

							// Sex 0 shows the female string; any other value, including unexpected
							// ones, shows male.
							if (userInfo.getSex() == 0) {
								tvSex.setText(R.string.female);
							} else {
								tvSex.setText(R.string.male);
							}
							tvUserId.setText(userInfo.getUserId());
							tvCity.setText(userInfo.getCity());
							tvUserName.setText(userInfo.getUserName());
							tvCity.setText(userInfo.getHomeTown());
							tvMarital.setText(userInfo.getMaritalStatus());
							tvAge.setText(userInfo.getAge());
							// The entrance time is in seconds, so it is multiplied by 1000 to get
							// the milliseconds Date expects; 0 means unset and leaves the text
							// unchanged.
							if (userInfo.getEntranceTime() != 0) {
								String date = new SimpleDateFormat("yyyy/MM")
										.format(new Date(userInfo
												.getEntranceTime() * 1000));
								tvEntranceTime.setText(date);
							}

							tvIntroduce.setText(userInfo.getIndividuality());
						} else {
							tvGroupName.setText(userInfo.getGroupName());
							tvGroupSchool.setText(userInfo.getSchoolName());
							tvGroupAdmins.setText(userInfo.getAdmins());
							tvGroupUserId.setText(userInfo.getUserId());
							tvIntroduce.setText(userInfo.getDes());
						}
						// Counts are shown wrapped in parentheses, so a count of 5 becomes "(5)".
						tvPostActivityCount.setText("("
								+ userInfo.getPostActivityCount() + ")");
						tvUserDonateActivityCount.setText("("
								+ userInfo.getUserDonateActivityCount() + ")");
						tvUserDonateCircleCount.setText("("
								+ userInfo.getUserDonateCircleCount() + ")");
						tvActivityJoinCount.setText("("
								+ userInfo.getActivityJoinCount() + ")");
						tvActivityDonateCount.setText("("
								+ userInfo.getActivityDonateCount() + ")");
						tvCircleDonateCount.setText("("
								+ userInfo.getCircleDonateCount() + ")");
						tvCollect.setText("(" + userInfo.getFavsCount() + ")");
						// Income values are shown as returned by the server with the currency unit
						// appended.
						tvTotalIncome.setText(userInfo.getTotalIncome() + "元");
						tvRemainIncome.setText(userInfo.getRemainIncome() + "元");
						// parseFloat throws on a null or non-numeric string, which would end the
						// callback before the head image below is refreshed or stored.
						remainIncome = Float.parseFloat(userInfo.getRemainIncome());
						imageLoader.displayImage(userInfo.getHeadImg(), ivHead);
						// The head URL is stored so that onResume can show it the next time the
						// fragment resumes.
						PreferenceUtil.setPrefString(mActivity, "user_info", 0,
								"user_headimg", userInfo.getHeadImg());

					} else {
						// 错误处理
						CommUtil.showToastMessage(mActivity,
								paramObject.toString());
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// imageLoader is assigned in onViewCreated, which always runs before onResume, so it is
		// set by this point.
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(mActivity);
		}
		// A null default means nothing is drawn until getUserInfo has stored a theme URL at least
		// once.
		String themeImg = PreferenceUtil.getPrefString(mActivity, "user_info",
				0, "user_theme", null);
		if (themeImg != null) {
			imageLoader.displayImage(themeImg, iv_theme_bg);
		}
		String headImgUrl = PreferenceUtil.getPrefString(mActivity, "user_info",
				0, "user_headimg", null);
		if (headImgUrl != null) {
			imageLoader.displayImage(headImgUrl, ivHead);
		}
	}

	/**
	 * 点击弹出更换主题背景的框.
	 * */
	class OnLongclick implements android.view.View.OnClickListener {

		/**
		 * Builds a new theme dialog on each tap; its button starts ThemeListActivity with request
		 * code 11 and then closes the dialog.
		 */
		@Override
		public void onClick(View v) {
			View ppLayout = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_me_theme, null);
			dialogRegist = new Dialog(mActivity, R.style.Custom_Progress);
			dialogRegist.setContentView(ppLayout);
			// Tapping outside the dialog dismisses it without starting the theme list.
			dialogRegist.setCanceledOnTouchOutside(true);// 点击外部区域关闭dialog
			dialogRegist.show();
			Button btn_change_theme = (Button) ppLayout
					.findViewById(R.id.btn_change_theme);
			btn_change_theme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							ThemeListActivity.class);
					startActivityForResult(intent, 11);
					dialogRegist.dismiss();
				}
			});
		}

	}

	/**
	 * Points at the most recently shown theme dialog, so the inner button listener dismisses the
	 * right instance.
	 */
	Dialog dialogRegist;

	/**
	 * 更新主题背景.
	 */
	public void updateTheme(String url) {
		// Only changes the on-screen background; the "user_theme" preference that onResume reads
		// is written solely in the getUserInfo callback.
		ImageLoader.getInstance().displayImage(url, iv_theme_bg);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {

		// rl_photo and ll_piclist fall through to the same album screen; any unlisted id reaches
		// default and does nothing.
		switch (v.getId()) {
			case R.id.rl_photo:
			case R.id.ll_piclist:
				Intent intentImg = new Intent(
						mActivity, UserImgListActivity.class);
				intentImg.putExtra("targetUserId", userId);
				startActivity(intentImg);
				break;
			case R.id.ivHead:
				Intent intentShowPic = new Intent(mActivity, ShowAlbumBigPic.class);
				// Position 0 selects the single head image in piclist; the viewer is started only
				// after a successful load has filled images.
				intentShowPic.putExtra("position", 0);
				if (images != null && images.size() > 0) {
					intentShowPic.putExtra("picList", piclist);
					startActivity(intentShowPic);
				}
				break;
		/*
		 * 查看我的活动.
		 */
			case R.id.rl_activity:
				Intent intentActivity = new Intent(mActivity,
						UserActivityListActivity.class);
				intentActivity.putExtra("targetUserId", userId);
				startActivity(intentActivity);
				break;
			/**
			 * 查询我捐的活动
			 */
			case R.id.rl_UserDonateActivityList:
				Intent intentUserDonateActivity = new Intent(mActivity,
						UserDonateActivityListActivity.class);
				intentUserDonateActivity.putExtra("targetUserId", userId);
				startActivity(intentUserDonateActivity);
				break;
		/*
		 * 查询我捐的圈子
		 */
			case R.id.rl_donate_circle:
				Intent intentDonate = new Intent(mActivity,
						UserDonateCircleListActivity.class);
				intentDonate.putExtra("targetUserId", userId);
				startActivity(intentDonate);
				break;
		/*
		 * 查询我报名的活动
		 */
			case R.id.rlActivityVistMemeber:
				// Unlike the other rows, this one sends no "targetUserId" extra.
				startActivity(new Intent(mActivity, MyActivitysJoinedListActivity.class));
				break;
		/**
		 * 查询我捐的活动
		 */
			case R.id.rl_ActivitysDonatedListWith:
				Intent intent1 = new Intent(mActivity,
						MyActivitysDonatedListActivity.class);
				intent1.putExtra("targetUserId", userId);
				startActivity(intent1);
				break;
		/**
		 * 查询我捐的圈子
		 */
			case R.id.rlgetMyCirclesDonatedList:
				Intent intentCirclesDonated = new Intent(mActivity,
						MyCirclesDonatedListActivity.class);
				intentCirclesDonated.putExtra("targetUserId", userId);
				startActivity(intentCirclesDonated);
				break;
			case R.id.btnWithdrawals:
		/*
		 * 提现.
		 */
				Intent intent = new Intent(mActivity, GetCrashActivity.class);
				// Sent as a float extra; before the first load it is 0.
				intent.putExtra("money", remainIncome);

				startActivity(intent);
				break;
			case R.id.rl_fav:
		/*
		 * 查询收藏列表.
		 */
				Intent intentFav = new Intent(mActivity, UserFavListActivity.class);
				intentFav.putExtra("targetUserId", userId);
				startActivity(intentFav);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// After a 1000 ms delay this re-sends the profile request and stops the refresh animation
		// right away, without waiting for the reply.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getUserInfo();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {

	}

}
