/*
 * Shows the profile of the user whose id arrives in the "targetUserId" intent extra, and lets the
 * viewer act on that user. getUserInfo posts a "getUserInfo" request, and its callback stores the
 * parsed UserInfo. It then fills either the personal views or the group views and caches the
 * follow, block and friend flags as "0"/"1" strings. The single onClick handler reads those cached
 * flags. It either launches a related screen or sends a follow, block, report or greeting request
 * through getDataFromServer. After a follow or block request it calls getUserInfo again so the
 * labels match the server.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import net.drariria.constant.GlobalConstant;
import net.drariria.model.Circle;
import net.drariria.model.PictureList;
import net.drariria.parser.CommonParser;
import net.drariria.parser.ExpressionParser;
import net.drariria.parser.UserInfoParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.NetUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.Common;
import net.drariria.vo.Friend;
import net.drariria.vo.Pic;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserInfo;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		GlobalConstant {

	public static final String TAG = UserInfoActivity.class.getSimpleName();

	private ImageView back_img;
	/**
	 * Only some of these are bound in initViews; tvSchoolName, tvClassName, tvAge, tvMarital,
	 * tvUserId, tvCity, tvUserName and the tvGroup* views are looked up inside the getUserInfo
	 * callback, and only for the branch that matches the loaded user type, so the other branch's
	 * fields stay null.
	 */
	private TextView tvSchoolName, tvClassName, tvAge, tvGroupSchool,
			tvGroupName, tvGroupAdmins, tvMarital, tvCity, tvRemainIncome,
			tvIntroduce, tvUserName, tvSchoolTime, school_inport,
			tvGroupUserId, tvSchoolList, scholl_line, tvUserId,
			tv_title_signature, tv_title_introduce;
	private LinearLayout ll_pursue, ll_report, ll_black, ll_bottom,
			ll_faction, ll_person, ll_user_report, home_image_list;
	private RelativeLayout rl_schoolList,
			rl_donate_circle, rlgetMyCirclesDonatedList,
			rl_ActivitysDonatedListWith, rl_UserDonateActivityList;
	private ImageView ivHead;

	private ImageView btn_img,sexView;
	private Dialog dialog;
	private TextView btn_txt, pursue_txt, report_txt, black_txt;

	private LinearLayout add_friend;
	private LinearLayout ll_add_friend, send_message;
	/**
	 * Shared singleton loader; processLogic and onResume initialise it through MyApplication when
	 * isInited() reports false, before any displayImage call is relied on.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Button btnWithdrawals;
	private TextView tvTotalIncome;
	private String isLogin;

	private RelativeLayout rl_photo, rl_activity, rl_fav, rl_report,
			rl_company, ll_company, ll_name, rlActivityVistMemeber;
	private TextView tvCollect, tvCompany, tvCareer, tvEntranceTime;
	private TextView title_tv;
	private TextView tvPostActivityCount, tvUserDonateActivityCount,
			tvUserDonateCircleCount, tvActivityJoinCount,
			tvActivityDonateCount, tvCircleDonateCount, activityDonateCount,
			circleDonateCount;
	/** 网络图片地址 **/
	private String headImgUrl;

	// 用户类型：0 个人，2 团体
	private int userType;

	/** 当前登录用户的Id **/
	public String userId;
	/**
	 * Holds the most recent getUserInfo response and is null until the first one arrives; several
	 * onClick cases (company, add friend, report) dereference it, so they depend on a successful
	 * load.
	 */
	public UserInfo userInfo;
	private String token;
	private ImageView iv_theme_bg;

	Engine engine;

	/**
	 * Read once in processLogic from the intent extra of the same name; it is sent as the target
	 * of every request here and passed on to every list screen.
	 */
	private String targetUserId;
	String NAME = userId + "Theme";
	Dialog dialogRegist;
	private LinearLayout ll_send_msg;
	/**
	 * Set only in processLogic when the target id equals the logged-in id; it hides the friend
	 * button and the bottom action bar after each load.
	 */
	private boolean isMyself = false;

	private ExpressionParser expressionParser;

	/**
	 * Holds just the head image as one Pic after each load; the ivHead click uses its size to
	 * decide whether the big-picture screen can be opened.
	 */
	private List<Pic> images = new ArrayList<Pic>();

	/**
	 * Reused across reloads instead of recreated, so each getUserInfo response overwrites the same
	 * object's URLs before it is re-added to the cleared images list.
	 */
	Pic pic;

	/**
	 * Wraps images for the "picList" extra passed to ShowAlbumBigPic; it is refreshed with setAll
	 * on every load.
	 */
	private PictureList piclist = new PictureList();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_info);
	}

	@Override
	protected void findViewById() {
		// initViews must run here, before processLogic, because processLogic writes to title_tv
		// and ll_bottom, which are only bound in initViews.
		initViews();
		expressionParser = new ExpressionParser(UserInfoActivity.this);
		// Any non-empty stored "is_login" value opens the login dialog, and an empty or missing
		// one (default "") closes it; onClick repeats the same test before handling any view other
		// than back.
		isLogin = PreferenceUtil.getPrefString(this, "user_info", 0, "is_login",
				"");
		if (!isLogin.equals("")) {
			showLoginDialog(this);
		} else {
			closeLoginDialog();
		}
	}

	@Override
	protected void processLogic() {
		// Caches the logged-in id and token; getPubSubUser and getCancelPubSubUser send these
		// cached values, while the other requests read them from the engine again.
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		targetUserId = getIntent().getStringExtra("targetUserId");

		// targetUserId must be present in the intent, since equals is called on it; when it
		// matches the logged-in id, the page is titled as one's own and the bottom action bar is
		// hidden.
		if (targetUserId.equals(userId)) {
			isMyself = true;
			ll_bottom.setVisibility(View.GONE);
			title_tv.setText(getResources().getString(R.string.me_index));
			title_tv.setTextColor(getResources().getColor(R.color.me));
		} else {
			title_tv.setText(getResources().getString(R.string.he_index));
			title_tv.setTextColor(getResources().getColor(R.color.me));
		}

		// The first load happens here, before the image loader check below; displayImage calls in
		// the callback rely on the loader being initialised by the time the response arrives.
		getUserInfo();

		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(UserInfoActivity.this);
		}

	}

	/**
	 * Empty because every click listener is attached while views are bound in initViews.
	 */
	@Override
	protected void setListener() {

	}

	/**
	 * Binds every view from activity_user_info and registers this activity as the listener for
	 * each clickable row, so all taps go through onClick's switch on view id.
	 */
	private void initViews() {
		iv_theme_bg = (ImageView) findViewById(R.id.iv_theme_bg);
		ll_faction = (LinearLayout) findViewById(R.id.ll_faction);
		ll_person = (LinearLayout) findViewById(R.id.ll_person);
		tv_title_signature = (TextView) findViewById(R.id.tv_title_signature);
		tv_title_introduce = (TextView) findViewById(R.id.tv_title_introduce);
		home_image_list = (LinearLayout) findViewById(R.id.home_image_list);
		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		rl_activity = (RelativeLayout) findViewById(R.id.rl_activity);
		rl_fav = (RelativeLayout) findViewById(R.id.rl_fav);
		rl_report = (RelativeLayout) findViewById(R.id.rl_report);
		rl_schoolList = (RelativeLayout) findViewById(R.id.rl_schoolList);
		rl_donate_circle = (RelativeLayout) findViewById(R.id.rl_donate_circle);
		rlgetMyCirclesDonatedList = (RelativeLayout) findViewById(R.id.rlgetMyCirclesDonatedList);
		rl_ActivitysDonatedListWith = (RelativeLayout) findViewById(R.id.rl_ActivitysDonatedListWith);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rlActivityVistMemeber = (RelativeLayout) findViewById(R.id.rlActivityVistMemeber);
		activityDonateCount = (TextView) findViewById(R.id.activityDonateCount);
		// These two labels are optional in the layout; the null checks let the same code run with
		// layouts that omit them.
		if (activityDonateCount != null) {
			activityDonateCount.setText(getString(R.string.userinfosponsor_person));
		}
		circleDonateCount = (TextView) findViewById(R.id.circleDonateCount);
		if (circleDonateCount != null) {
			circleDonateCount.setText(R.string.userinfoalumnus);
		}
		ll_add_friend = (LinearLayout) findViewById(R.id.ll_add_friend);
		ll_company = (RelativeLayout) findViewById(R.id.ll_company);
		ll_name = (RelativeLayout) findViewById(R.id.ll_name);
		add_friend = (LinearLayout) findViewById(R.id.add_friend);
		btn_img = (ImageView) findViewById(R.id.btn_img);
		sexView=(ImageView) findViewById(R.id.sexView);
		btn_txt = (TextView) findViewById(R.id.btn_txt);
		pursue_txt = (TextView) findViewById(R.id.pursue_txt);
		report_txt = (TextView) findViewById(R.id.report_txt);
		black_txt = (TextView) findViewById(R.id.black_txt);
		tvSchoolTime = (TextView) findViewById(R.id.tvSchoolTime);
		tvSchoolList = (TextView) findViewById(R.id.tvSchoolList);
		scholl_line = (TextView) findViewById(R.id.scholl_line);
		ll_pursue = (LinearLayout) findViewById(R.id.ll_pursue);
		ll_report = (LinearLayout) findViewById(R.id.ll_report);
		ll_black = (LinearLayout) findViewById(R.id.ll_black);
		ll_user_report = (LinearLayout) findViewById(R.id.ll_user_report);
		
		// ll_pursue, ll_report, ll_black and ll_user_report act on the target user; their cases in
		// onClick read the flags cached by getUserInfo.
		ll_pursue.setOnClickListener(this);
		ll_report.setOnClickListener(this);
		ll_black.setOnClickListener(this);
		ll_user_report.setOnClickListener(this);

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		rl_UserDonateActivityList = (RelativeLayout) findViewById(R.id.rl_UserDonateActivityList);
		tvPostActivityCount = (TextView) findViewById(R.id.tvPostActivityCount);
		tvUserDonateActivityCount = (TextView) findViewById(R.id.tvUserDonateActivityCount);
		tvUserDonateCircleCount = (TextView) findViewById(R.id.tvUserDonateCircleCount);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvCareer = (TextView) findViewById(R.id.tvCareer);
		school_inport = (TextView) findViewById(R.id.school_inport);
		tvActivityJoinCount = (TextView) findViewById(R.id.tvActivityJoinCount);
		tvActivityDonateCount = (TextView) findViewById(R.id.tvActivityDonateCount);
		tvCircleDonateCount = (TextView) findViewById(R.id.tvCircleDonateCount);
		tvCollect = (TextView) findViewById(R.id.tvCollect);
		btnWithdrawals = (Button) findViewById(R.id.btnWithdrawals);

		rlActivityVistMemeber.setOnClickListener(this);
		back_img.setOnClickListener(this);
		tvCompany.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		ll_company.setOnClickListener(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		home_image_list.setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
		tvRemainIncome = (TextView) findViewById(R.id.tvRemainIncome);

		rl_photo.setOnClickListener(this);
		rl_activity.setOnClickListener(this);
		btnWithdrawals.setOnClickListener(this);
		rl_fav.setOnClickListener(this);

		rl_donate_circle.setOnClickListener(this);
		rlgetMyCirclesDonatedList.setOnClickListener(this);
		rl_ActivitysDonatedListWith.setOnClickListener(this);
		rl_UserDonateActivityList.setOnClickListener(this);
		ll_add_friend.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		add_friend.setOnClickListener(this);
	}

	/**
	 * 关注发布人
	 */
	private void getPubSubUser() {
		// Follows the target user. On an ack of "200" it switches the follow label straight to its
		// cancel state without waiting for the reload that onClick also triggers.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "pubSubUser";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("subUserId", targetUserId);
		vo.requestDataMap.put("token", token);

		getDataFromServer(vo, new DataCallback<Object>() {

			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					// Success is recognised only by the ack string "200"; any other ack gives a
					// failure toast, and a non-Common result is shown through its toString as an
					// error message.
					if (!"200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "追捧失败");
					} else {

						pursue_txt.setText("取消追捧");
						pursue_txt.setTextColor(getResources().getColor(
								R.color.pursue_txt));
						CommUtil.showToastMessage(context, "追捧成功");

					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			public void processView() {
			}
		});

	}

	/**
	 * Mirror of getPubSubUser: it sends the same three fields to "cancelPubSubUser" and, on "200",
	 * resets the label to the follow text in white.
	 */
	private void getCancelPubSubUser() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "cancelPubSubUser";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("subUserId", targetUserId);
		vo.requestDataMap.put("token", token);

		getDataFromServer(vo, new DataCallback<Object>() {

			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					if (!"200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "取消追捧失败");
					} else {

						pursue_txt.setText("追捧");
						pursue_txt.setTextColor(getResources().getColor(
								R.color.white));
						CommUtil.showToastMessage(context, "取消追捧成功");

					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			public void processView() {
			}
		});

	}

	/**
	 * 获取详情
	 */
	public void getUserInfo() {
		// Loads the target's profile and rebuilds the whole page from it; it is called from
		// processLogic, from onResume and after each follow or block action.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserInfo";
		vo.context = context;
		vo.jsonParser = new UserInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The viewer's id and token are added only when both are available; targetUserId is always
		// sent, so the request can still be made without a login.
		if (engine.getUserId(context) != null && engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("targetUserId", targetUserId);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The progress dialog is closed first on every path, including the error toast
				// path below.
				closeProgressDialog();
				if (paramObject instanceof UserInfo) {
					userInfo = (UserInfo) paramObject;
					// The user type is derived from the group name alone: a null group name means
					// personal (0), and any non-null value, even an empty string, means group (2).
					userType = userInfo.getGroupName() == null ? 0 : 2;
					// Rebuilds the head-image list as exactly one entry (original URL plus
					// thumbnail) and hands it to piclist for the ivHead click.
					images.clear();

					if (pic == null) {
						pic = new Pic();
					}

					pic.setOrientUrl(userInfo.getOrientHeadImg());
					pic.setThumbUrl(userInfo.getHeadImg());
					images.add(pic);

					piclist.setAll(images);

					// The personal branch binds only the personal text views, so the fill-in code
					// further down must test userType the same way to avoid touching unbound group
					// views.
					if (userType == 0)// 个人
					{
						ll_person.setVisibility(View.GONE);
						ll_name.setVisibility(View.GONE);
						ll_faction.setVisibility(View.GONE);
						tv_title_signature.setVisibility(View.GONE);
						tv_title_introduce.setVisibility(View.GONE);
						// These lookups repeat on every reload; they return the same views each
						// time.
						tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
						tvClassName = (TextView) findViewById(R.id.tvClassName);
						tvAge = (TextView) findViewById(R.id.tvAge);
						tvMarital = (TextView) findViewById(R.id.tvMarital);
						tvUserId = (TextView) findViewById(R.id.tvUserId);
						tvCity = (TextView) findViewById(R.id.tvCity);
						tvUserName = (TextView) findViewById(R.id.tvUserName);
					} else {

						// In the group branch, the faction block and the introduce title are
						// shown, while the report row and the personal block stay hidden.
						ll_person.setVisibility(View.GONE);
						ll_faction.setVisibility(View.VISIBLE);
						rl_report.setVisibility(View.GONE);
						ll_name.setVisibility(View.GONE);
						tv_title_signature.setVisibility(View.GONE);
						tv_title_introduce.setVisibility(View.VISIBLE);
						tvGroupName = (TextView) findViewById(R.id.tvGroupName);
						tvGroupSchool = (TextView) findViewById(R.id.tvGroupSchool);
						tvGroupAdmins = (TextView) findViewById(R.id.tvGroupAdmins);
						tvGroupUserId = (TextView) findViewById(R.id.tvGroupUserId);

					}

					String backGroudImg = userInfo.getBackGroupImg();

					ImageLoader.getInstance().displayImage(backGroudImg,
							iv_theme_bg);

					// 图片缩略图列表
					ArrayList<Pic> list = userInfo.getImgList();
					// A null image list leaves the previous thumbnails in place; a non-null one,
					// even if empty, clears them before rebuilding.
					if (list != null) {
						home_image_list.removeAllViews();
						for (int i = 0; i < list.size(); i++) {
							ImageView imageView = new ImageView(UserInfoActivity.this);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// Each thumbnail is a 60dp square, centre-cropped, with a 3dp right
							// margin on all but the last. For example, three images get margins on
							// the first two only, so the row ends flush.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									Utils.dip2px(UserInfoActivity.this, 60),
									Utils.dip2px(UserInfoActivity.this, 60));
							if (i != list.size() - 1) {
								params.setMargins(0, 0, Utils.dip2px(
										UserInfoActivity.this, 3), 0);
							}
							imageView.setLayoutParams(params);
							imageLoader.displayImage(list.get(i).getThumbUrl(),
									imageView);
							home_image_list.addView(imageView);
						}
					}

					if (userType == 0) {
						tvSchoolName.setText(userInfo.getSchoolName());

						// With a non-empty school time, the class label is prefixed with it:
						// school time "2010" and class "Class 3" give "2010 Class 3". With an
						// empty one, the time view is hidden and only the class name is shown.
						if (!userInfo.getSchoolTime().equals("")) {
							tvSchoolTime.setText(userInfo.getSchoolTime());

							tvSchoolTime.setVisibility(View.VISIBLE);
							tvClassName.setText(userInfo.getSchoolTime() + " "
									+ userInfo.getClassName());
						} else {
							tvSchoolTime.setVisibility(View.GONE);
							tvClassName.setText(userInfo.getClassName());
						}

						// 设置性别
						if (userInfo.getSex() == 0) {
							sexView.setImageResource(R.drawable.girl);

						} else if(userInfo.getSex()==-1)
						{
							sexView.setVisibility(View.VISIBLE);
						}
						else
						{
							sexView.setImageResource(R.drawable.man);
						}

						if (!userInfo.getIndividuality().equals("")) {
							tvCompany.setText(userInfo.getIndividuality());
							ll_company.setVisibility(View.GONE);
						} else {
							ll_company.setVisibility(View.GONE);
						}

						tvUserId.setText(userInfo.getUserId());
						// The city view is set twice; the second call with the home town is the
						// value that stays.
						tvCity.setText(userInfo.getCity());
						tvUserName.setText(userInfo.getUserName());
						tvCity.setText(userInfo.getHomeTown());

						tvMarital.setText(userInfo.getMaritalStatus());

						// An age of "0" is treated as unknown and blanks the view; "23" is shown
						// as "23岁".
						if (!userInfo.getAge().equals("0")) {
							tvAge.setText(userInfo.getAge() + "岁");
						} else {
							tvAge.setText("");
						}

						if (userInfo.getEntranceTime() != 0) {
							// 入学时间格式化，结果未使用
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy/MM");
							String dateFormat = format.format(new Date(
									userInfo.getEntranceTime() * 1000L));
						}
						// 去过的大学
						String afterSchool = userInfo.getSchoolEntredList();
						if (afterSchool.equals("") || afterSchool == null) {
							rl_schoolList.setVisibility(View.GONE);
							scholl_line.setVisibility(View.GONE);

						} else {
							tvSchoolList.setText(afterSchool);
							rl_schoolList.setVisibility(View.GONE);
							scholl_line.setVisibility(View.GONE);

						}

						if (userInfo.getGraduateTime().equals("0")
								|| userInfo.getGraduateTime() == null) {
							rl_report.setVisibility(View.GONE);
						} else {
							ArrayList<Circle> list1 = userInfo.getCircleList();
							// An empty circle list prints as "[]", so this string check is how the
							// code detects that there is no alma mater report.
							if (list1.toString().equals("[]")) {
								rl_report.setVisibility(View.GONE);
							} else {
								String reportSchool = list1.get(0)
										.getTopicContent();
								if (!reportSchool.equals("")
										&& !reportSchool.equals("")) {
									// The first circle's topic text has spaces and newlines turned
									// into HTML by replaceSpaceToCode, then passes through
									// expressionParser.msgConvert. It is rendered with
									// Html.fromHtml, which uses imageGetter_resource to turn img
									// sources into drawables.
									String content = expressionParser
											.msgConvert(replaceSpaceToCode(reportSchool));
									school_inport.setText(Html.fromHtml(
											content, imageGetter_resource,
											null));
								}
								rl_report.setVisibility(View.GONE);

							}
						}

						tvIntroduce.setText(userInfo.getIndividuality());
					} else {
						tvGroupName.setText(userInfo.getGroupName());
						tvGroupSchool.setText(userInfo.getSchoolName());
						tvGroupAdmins.setText(userInfo.getAdmins());
						tvGroupUserId.setText(userInfo.getUserId());
						tvIntroduce.setText(userInfo.getDes());
					}

					// Every counter is shown in parentheses, e.g. a count of 5 becomes "(5)". The
					// three donate views show the circle, followed-school, follower and fan counts
					// as the getters name them.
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

					tvCollect.setText("(" + userInfo.getFavsCount() + ")");

					// The remaining income is shown with the yuan suffix, e.g. "12.5" becomes
					// "12.5元".
					tvRemainIncome.setText(userInfo.getRemainIncome() + "元");

					// The flag is cached for the ll_pursue click: "0" shows the follow label, and
					// any other value shows the cancel label.
					isFollowewd = userInfo.getIsFollowed();
					if (isFollowewd.equals("0")) {
						pursue_txt.setText("追捧");
						pursue_txt.
								setTextColor(getResources()
										.getColor(
												R.color.user_info_friend_color));

					} else {
						pursue_txt.setText("取消追捧");
						pursue_txt.setTextColor(getResources().getColor(
								R.color.pursue_txt));
					}

					// The cached block flag drives ll_black: "0" offers to block, and any other
					// value offers to unblock.
					deFriend = userInfo.getDeFriend();
					if (deFriend.equals("0")) {

						black_txt.setText("拉黑");
						black_txt.setTextColor(getResources()
										.getColor(
												R.color.user_info_friend_color));
					} else {

						black_txt.setText("取消拉黑");
						black_txt.setTextColor(getResources().getColor(
								R.color.pursue_txt));
					}
					// The friend flag is cached for the add_friend click. This block runs after
					// the follow block, so for a friend the follow label it set is overwritten
					// with the already-followed text.
					isFriend = userInfo.getIsFriend();
					if (isMyself) {
						ll_add_friend.setVisibility(View.GONE);
					} else {
						if (isFriend.equals("0")) {
							ll_add_friend.setVisibility(View.VISIBLE);
							// A non-friend gets the add-friend icon and text, and a friend gets
							// the send-message ones; the same add_friend click later branches on
							// this flag.
							btn_img.setBackground(getResources().getDrawable(R.drawable.add_friend));
							btn_txt.setText(getString(R.string.add_friend));
						} else {
							ll_add_friend.setVisibility(View.VISIBLE);
							btn_img.setBackground(getResources().getDrawable(R.drawable.send_message));
							btn_txt.setText(getString(R.string.send_message));
							pursue_txt.setText("已追捧");
							pursue_txt.setTextColor(getResources().getColor(
									R.color.pursue_txt));
						}
						ll_bottom.setVisibility(View.VISIBLE);
					}
					imageLoader
							.displayImage(userInfo.getHeadImg(), ivHead);

				} else {
					// Any result that is not a UserInfo is treated as an error and shown as a
					// toast of its toString.
					CommUtil.showToastMessage(
							UserInfoActivity.this,
							paramObject.toString());
				}
			}

			@Override
			public void processView() {
				// Closing the dialog here as well covers responses that never reach processData.
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onResume() {
		// The profile is reloaded each time the screen returns to the foreground, so changes made
		// in the screens launched from here show up on return.
		super.onResume();
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(UserInfoActivity.this);
		}
		getUserInfo();
	}

	/**
	 * Replaces only the header background image; the rest of the page is left as it is.
	 */
	public void updateTheme(String url) {
		ImageLoader.getInstance().displayImage(url, iv_theme_bg);
	}

	/**
	 * When clicked, it opens a dialog with a change-theme button. That button starts
	 * ThemeListActivity with request code 11 and dismisses the dialog right after launching it.
	 */
	class OnLongclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			View ppLayout = LayoutInflater.from(UserInfoActivity.this).inflate(
					R.layout.layout_me_theme, null);

			dialogRegist = new Dialog(UserInfoActivity.this,
					R.style.Custom_Progress);
			dialogRegist.setContentView(ppLayout);
			dialogRegist.setCanceledOnTouchOutside(true);
			dialogRegist.show();
			Button btn_change_theme = (Button) ppLayout
					.findViewById(R.id.btn_change_theme);
			btn_change_theme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(UserInfoActivity.this,
							ThemeListActivity.class);
					startActivityForResult(intent, 11);
					dialogRegist.dismiss();

				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		// Back is always handled. Every other view first passes the login check and then a network
		// check, so no navigation or request starts while offline.
		if (v == back_img)
			finish();
		else if (!isLogin.equals("")) {
			showLoginDialog(this);
		} else {
			closeLoginDialog();
			if (!NetUtil.hasNetwork(UserInfoActivity.this)) {
				CommUtil.showToastMessage(UserInfoActivity.this, getString(R.string.net_error));
			} else {
				switch (v.getId()) {

				case R.id.ivHead:// 头像
					Intent intentShowPic = new Intent(UserInfoActivity.this,
							ShowAlbumBigPic.class);
					// Position 0 is the only entry, because images holds just the head image.
					// Without a loaded head image the tap does nothing.
					intentShowPic.putExtra("position", 0);
					if (images != null && images.size() > 0) {
						intentShowPic.putExtra("picList", piclist);
						startActivity(intentShowPic);
					}
					break;

				// Both company rows open the same introduction screen with the loaded company
				// description and a fixed user type of "2".
				case R.id.rl_company:

					Intent intentCom = new Intent(UserInfoActivity.this,
							UnitIntroductionActivity.class);

					intentCom.putExtra("companyDes", userInfo.getCompanyDes());
					intentCom.putExtra("userType", "2");
					startActivity(intentCom);

					break;

				case R.id.ll_company:

					Intent intentUnit = new Intent(UserInfoActivity.this,
							UnitIntroductionActivity.class);

					intentUnit.putExtra("companyDes", userInfo.getCompanyDes());
					intentUnit.putExtra("userType", "2");
					startActivity(intentUnit);

					break;
				// This case needs isFriend to be set by a getUserInfo response. "0" opens the
				// greeting screen, and any other value opens a chat with the target.
				case R.id.add_friend:
					if (isFriend.equals("0")) {

						Intent intentAddFr = new Intent(
								UserInfoActivity.this,
								SayHelloActivity.class);
						intentAddFr.putExtra("friendUserId", targetUserId);
						startActivity(intentAddFr);
					} else {

						// A chat is never opened with oneself; matching ids only produce a toast.
						if (!targetUserId.equals(engine.getUserId(context))) {
							Friend friend = new Friend();
							friend.setUserId(userInfo.getUserId());
							// The chat name comes from the server's user type: type 2 uses the
							// group name, type 0 the user name, and any other type leaves the name
							// unset.
							if (userInfo.getUserType() == 2) {

								friend.setUserName(userInfo.getGroupName());

							} else if (userInfo.getUserType() == 0) {

								friend.setUserName(userInfo.getUserName());
							}
							friend.setHeadImg(userInfo.getHeadImg());
							Intent toChatIntent = new Intent(
									UserInfoActivity.this, ChatActivity.class);
							toChatIntent.putExtra("friend", friend);
							startActivity(toChatIntent);
						} else {
							CommUtil.showToastMessage(context, "不能加自己为好友");
						}
					}
					break;
				case R.id.btnWithdrawals:

					Intent intent = new Intent(
							UserInfoActivity.this,
							GetCrashActivity.class);
					startActivity(intent);
					break;

				// The photo row, the user-donate row and the thumbnail strip all open
				// CircleListActivity for the same target. Like the other list rows, they do
				// nothing when targetUserId is null.
				case R.id.rl_photo:
					Intent intentImgList = new Intent(
							UserInfoActivity.this,
							CircleListActivity.class);
					if (targetUserId != null) {
						intentImgList.putExtra("targetUserId", targetUserId);

						startActivity(intentImgList);
					}

					break;

				case R.id.rl_activity:

					Intent intentActivity = new Intent(UserInfoActivity.this,
							MySportListActivity.class);
					if (targetUserId != null) {
						intentActivity.putExtra("targetUserId", targetUserId);
						startActivity(intentActivity);
					}

					break;

				case R.id.rl_UserDonateActivityList:
					// 校园互动列表

					if (targetUserId != null) {

						Intent intentUserDonateActivity = new Intent(
								UserInfoActivity.this,
								CircleListActivity.class);
						intentUserDonateActivity.putExtra("targetUserId",
								targetUserId);
						startActivity(intentUserDonateActivity);
					}
					break;

				case R.id.rl_fav:
					if (targetUserId != null) {

						Intent intentFav = new Intent(
								UserInfoActivity.this,
								UserFavListActivity.class);
						intentFav.putExtra("targetUserId", targetUserId);
						startActivity(intentFav);
					}

					break;

				case R.id.rl_donate_circle:
					// 关注的学校

					if (targetUserId != null) {

						Intent intentDonate = new Intent(
								UserInfoActivity.this,
								UserNoticeSchoolListActivity.class);
						intentDonate.putExtra("targetUserId", targetUserId);
						startActivity(intentDonate);
					}
					break;

				case R.id.rl_ActivitysDonatedListWith:
					// 我关注的校友
					if (targetUserId != null) {

						Intent intentDonate = new Intent(
								UserInfoActivity.this,
								MyFollowUserListActivity.class);
						intentDonate.putExtra("targetUserId", targetUserId);
						startActivity(intentDonate);
						// After the follow lists are opened from one's own profile, this screen
						// finishes, so going back skips it; for other users it stays on the stack.
						if (engine.getUserId(UserInfoActivity.this).equals(targetUserId)) {
							finish();
						}
					}

					break;

				case R.id.rlgetMyCirclesDonatedList:
					// 关注我的校友

					if (targetUserId != null) {

						Intent intentFollow = new Intent(
								UserInfoActivity.this,
								OtherFollowMeUserListActivity.class);
						intentFollow.putExtra("targetUserId", targetUserId);
						startActivity(intentFollow);
						if (engine.getUserId(UserInfoActivity.this).equals(targetUserId)) {
							finish();
						}
					}
					break;

				case R.id.ll_user_report:
					// 母校报道
					ArrayList<Circle> circles = userInfo.getCircleList();
					Intent intentRe = new Intent(
							UserInfoActivity.this,
							AlmaMaterReportActivity.class);
					// The report details are added only when at least one circle exists.
					// "circleList" is always put, even when it is null.
					if (!(circles == null || circles.toString().equals("[]"))) {
						intentRe.putExtra("master_report", circles);
						intentRe.putExtra("topicContent", circles.get(0)
								.getTopicContent());
						intentRe.putExtra("imgList", circles.get(0).getImgList());
					}
					intentRe.putExtra("circleList", circles);
					intentRe.putExtra("userType", "2");
					startActivity(intentRe);
					break;

				// The cached follow flag picks the request: "0" follows and "1" unfollows, and any
				// other value, such as a flag not loaded yet, sends neither. getUserInfo is
				// requested right after to reload the flags, and the "refresh_circles" broadcast
				// is sent in every case.
				case R.id.ll_pursue:
					if ("0".equals(isFollowewd)) {
						getPubSubUser();

						getUserInfo();
					} else if ("1".equals(isFollowewd)) {
						getCancelPubSubUser();

						getUserInfo();
					}
					sendBroadcast(new Intent("refresh_circles"));
					break;

				// Same pattern for blocking: "0" blocks and "1" unblocks, each followed by a
				// reload and a "refresh_contacts" broadcast. Any other value does nothing.
				case R.id.ll_black:
					if ("0".equals(deFriend)) {
						deFriendOther();
						getUserInfo();
						sendBroadcast(new Intent("refresh_contacts"));// 发送广播通知联系人列表刷新

					} else if ("1".equals(deFriend)) {
						cancelDeFriendOther();
						getUserInfo();
						sendBroadcast(new Intent("refresh_contacts"));// 发送广播通知联系人列表刷新
					}

					break;

				// The shared report dialog receives the loaded user name and the target id; its
				// null argument and trailing 0 are passed through unchanged.
				case R.id.ll_report:
					Utils.reportSomeBodyDialog(UserInfoActivity.this,
							userInfo.getUserName(), null, targetUserId, 0);
					break;

				case R.id.home_image_list:
					Intent intentImg = new Intent(
							UserInfoActivity.this,
							CircleListActivity.class);
					if (targetUserId != null) {
						intentImg.putExtra("targetUserId", targetUserId);
						startActivity(intentImg);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * These three flags hold the "0"/"1" strings from the last getUserInfo response and stay null
	 * until one arrives.
	 */
	String isFollowewd;
	String deFriend;// 判断是否拉黑
	String isFriend;

	/**
	 * Sends a report on the target with the chosen category text as content. Only an ack of "200"
	 * closes the report dialog; on failure it stays open so another category can be tried.
	 */
	public void reportSomeBody(String content) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "reportSomeBody";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("content", content);

		getDataFromServer(vo, new DataCallback<Object>() {

			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					if (!"200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "举报失败");
					} else {

						if (dialog != null) {
							dialog.dismiss();
						}
						CommUtil.showToastMessage(context, "已举报");

					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			public void processView() {
			}
		});

	}

	/**
	 * Builds a report dialog that a touch outside cannot dismiss. Each category button sends its
	 * own label text as the report content, and only the cancel button closes it without sending.
	 */
	private void reportSomeBodyDialog() {
		View ppLayout = LayoutInflater.from(UserInfoActivity.this).inflate(
				R.layout.layout_reportbody_dialog, null);
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		TextView btn_descover = (TextView) ppLayout
				.findViewById(R.id.btn_descover);
		btn_descover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportSomeBody(btn_descover.getText().toString());
			}
		});
		TextView btn_yanlun = (TextView) ppLayout.findViewById(R.id.btn_yanlun);
		btn_yanlun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportSomeBody(btn_yanlun.getText().toString());
			}
		});

		TextView btn_feifa = (TextView) ppLayout.findViewById(R.id.btn_feifa);
		btn_feifa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportSomeBody(btn_feifa.getText().toString());
			}
		});

		TextView btn_chuanbo = (TextView) ppLayout
				.findViewById(R.id.btn_chuanbo);
		btn_chuanbo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportSomeBody(btn_chuanbo.getText().toString());
			}
		});

		TextView btn_lajiguanggao = (TextView) ppLayout
				.findViewById(R.id.btn_lajiguanggao);
		btn_lajiguanggao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reportSomeBody(btn_lajiguanggao.getText().toString());
			}
		});

		TextView btn_cancel = (TextView) ppLayout
				.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Blocks the target. On "200" the block label switches to the unblock state right away, before
	 * the reload triggered from onClick replaces it.
	 */
	public void deFriendOther() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "deFriendOther";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("targetUserId", targetUserId);

		getDataFromServer(vo, new DataCallback<Object>() {

			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					if (!"200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "拉黑失败");
					} else {

						black_txt.setText("取消拉黑");
						black_txt.setTextColor(getResources().getColor(
								R.color.pursue_txt));
						CommUtil.showToastMessage(context, "已拉黑");

					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			public void processView() {
			}
		});

	}

	/**
	 * Unblocks the target; on "200" the label returns to the block text.
	 */
	public void cancelDeFriendOther() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "cancelDeFriendOther";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("targetUserId", targetUserId);

		getDataFromServer(vo, new DataCallback<Object>() {

			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					if (!"200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "取消拉黑失败");
					} else {

						black_txt.setText("拉黑");
						black_txt.setTextColor(getResources().getColor(
								R.color.pursue_txt));
						CommUtil.showToastMessage(context, "已取消");

					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			public void processView() {
			}
		});

	}

	/**
	 * 申请添加好友
	 */
	public void sayHello() {
		// Sends a friend request with a fixed greeting as its content. The progress dialog opened
		// here is closed in both callbacks.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "sayHello";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("friendUserId", targetUserId);
		vo.requestDataMap.put("content", "交个朋友吧。");
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(
				vo,
				new DataCallback<Object>() {

					@Override
					public void processData(Object paramObject,
											boolean paramBoolean) {
						closeProgressDialog();
						// Any Common result is reported as sent; its ack is not checked here,
						// unlike the other requests.
						if (paramObject instanceof Common) {
							CommUtil.showToastMessage(
									context, "已发送申请");
						} else {
							CommUtil.showToastMessage(context,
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
	 * Prepares plain text for Html.fromHtml so spacing and line breaks survive: "a b\nc" becomes
	 * "a&nbsp;b<br/>c". A null input is returned as null.
	 */
	public String replaceSpaceToCode(String string) {
		if (string != null) {
			string = string.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return string;
	}

	/**
	 * Used when rendering the report text: each img source must be a decimal drawable resource id,
	 * and a non-numeric source throws NumberFormatException from parseInt.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(rId);
			// Every inline image is given the same square bounds of 15dp, converted to pixels by
			// Utils.dip2px, so the images line up with the text height.
			drawable.setBounds(0, 0, Utils.dip2px(UserInfoActivity.this, 15),
					Utils.dip2px(UserInfoActivity.this, 15));
			return drawable;
		}
	};
}
