/*
 * Screen that edits either a personal profile (userType 0) or a group profile, prefilled from the
 * UserInfo passed in the launching intent. loadViewLayout reads the user id, token, user type and
 * UserInfo, and it must run before findViewById, which fills the views from them; processLogic
 * then sets up the graduation row and assumes userInfo is non-null. Every click goes through
 * onClick. Date pickers store the chosen dates as epoch seconds in shared fields. The head-image
 * flow goes from camera or gallery, through crop, to upload, and leaves fileUploadId behind.
 * Submitting sends only the non-empty fields and, on success, returns result code 100 and
 * finishes.
 */
package net.drariria.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.FileUploadParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.ImageCache;
import net.drariria.utils.PictureCompress;
import net.drariria.utils.Utils;
import net.drariria.view.CircularImage;
import net.drariria.vo.FileUpload;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserInfo;

/**
 * The activity is its own click listener, so a single onClick dispatches by view id for the form
 * fields, the title buttons and the emotion popup entries.
 */
public class ModifyInfo extends BaseActivity implements GlobalConstant,
		OnClickListener {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_modify_userinfo);
		// Reads the session values once; every later request sends userId and token taken from
		// these fields.
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		// The calendar is captured once here, so a picker opened with no stored date starts on the
		// date this screen was created.
		calendar = Calendar.getInstance();
		// May be null; findViewById then leaves every field empty, but processLogic dereferences
		// it, so callers are expected to pass it.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		userType = engine.getUserType(this);
	}

	/**
	 * Camera output target and crop input/output for the photo flow; the crop writes over the same
	 * file the camera wrote.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/drariria/Cache/headImage";// 临时的头像文件
	Calendar calendar;// 用于设置生日，入学时间的弹出框的默认日期
	private TextView tvTitle, tvTitleRight, cancle; // 标题
	private ImageView right_img;
	private TextView tvBirthday; // 生日
	private TextView tvEntranceTime; // 入学时间
	private TextView tvGraduationTime; // 毕业时间
	private TextView tvEntranceTimeView; // 入学时间前面的文字说明
	private EditText etClassName; // 班级名称
	private EditText etHometown; // 故乡
	private EditText etClassSchool; // 班级所属学校
	private EditText etCompany; // 工作单位
	private EditText etCareer; // 职业发展
	private EditText etIndividuality; // 个性标签
	private TextView tvSchoolName;
	private CircularImage ivHead; // 头像

	private LinearLayout ll_graduate_show, ll_modify_userinfo,
			ll_modify_groupinfo;
	private RelativeLayout gradutation_rl;
	// 编辑群组资料
	private EditText etadmins;
	private EditText etGroupDes;

	private ImageView man_icon, birthday_icon, girl_icon;
	private TextView tvEmotion, man_text, girl_text;

	private PopupWindow ppEmotion;// 点击选择感情状态
	private Engine engine;
	private UserInfo userInfo;
	private int userType;
	private String userId;
	/**
	 * Seconds since the epoch, with 0 meaning unset; it is multiplied by 1000 before being turned
	 * into a Date.
	 */
	private long entranceTime;// 入学时间
	/**
	 * Same encoding as entranceTime; a non-zero value also locks the birthday field in
	 * findViewById.
	 */
	private long birthday;
	/**
	 * Seconds since the epoch held as a string; null or "0" means no graduation date.
	 */
	private String graduateTime;

	private String token;
	private Dialog dialogUpLoadHead;
	private Dialog dialog;
	/**
	 * Path of the compressed gallery image; the crop writes back into it, and uploadImgNew uploads
	 * it for the gallery flow.
	 */
	private String tempFilePath; // 压缩后的图片路径
	/**
	 * The camera flow runs CAMERA_SMALL_PICTURE (capture), then UPLOAD_CAMERA_PICTURE (crop done),
	 * then upload.
	 */
	private static final int UPLOAD_CAMERA_PICTURE = 1;// 头像上传拍照的请求码
	private static final int CAMERA_SMALL_PICTURE = 2;// 相机拍照小图上传时的请求码
	/**
	 * The gallery flow runs CHOOSE_BIG_PICTURE (pick and compress), then UPLOAD_CHOOSE_PICTURE
	 * (crop done), then upload.
	 */
	private static final int UPLOAD_CHOOSE_PICTURE = 5;// 本地图片裁剪后上传的请求码
	private static final int CHOOSE_BIG_PICTURE = 3;// 本地上传大图的请求码
	private static final int MODIFY_INFO = 4;// 点击确认本地后台修改个人资料请求码
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private Uri chooseUri;
	private Boolean flagUpLoad = true;
	/**
	 * Set only by the upload callback; modifyUserInfo and modifyGroupInfo send it as headImgId
	 * when it is non-empty, so a new head image is saved only if the upload finished before
	 * submit.
	 */
	private String fileUploadId = null;// 图片上传ID
	private String sex = "-1";

	@Override
	protected void findViewById() {

		// The right title text acts as the submit button and is handled by the tvTitleRight case
		// in onClick.
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);// 确定按钮
		tvTitleRight.setText("完成");
		tvTitleRight.setTextColor(getResources().getColor(R.color.black));
		tvTitleRight.setVisibility(View.VISIBLE);
		cancle = (TextView) findViewById(R.id.cancle);// 取消
		cancle.setText("取消");
		cancle.setTextColor(getResources().getColor(R.color.black));
		cancle.setVisibility(View.VISIBLE);
		ll_graduate_show = (LinearLayout) findViewById(R.id.graduation_school_show);
		gradutation_rl = (RelativeLayout) findViewById(R.id.gradutation_rl);
		tvBirthday = (TextView) findViewById(R.id.tvBirthday);// 生日
		tvEntranceTime = (TextView) findViewById(R.id.tvEntranceTime); // 入学时间
		tvGraduationTime = (TextView) findViewById(R.id.tvGraduationTime);// 毕业时间
		tvEntranceTimeView = (TextView) findViewById(R.id.tvEntranceTimeView);

		etClassName = (EditText) findViewById(R.id.etClassName);// 班级名称

		etHometown = (EditText) findViewById(R.id.etHometown); // 故乡

		etClassSchool = (EditText) findViewById(R.id.etClassSchool); // 班级所属学校

		etCompany = (EditText) findViewById(R.id.etCompany); // 工作单位

		etCareer = (EditText) findViewById(R.id.etCareer); // 职业发展

		etIndividuality = (EditText) findViewById(R.id.etIndividuality); // 个性标签

		etadmins = (EditText) findViewById(R.id.etadmins);

		etGroupDes = (EditText) findViewById(R.id.etGroupDes);

		birthday_icon = (ImageView) findViewById(R.id.birthday_icon);

		girl_icon = (ImageView) findViewById(R.id.girl_icon);

		man_icon = (ImageView) findViewById(R.id.man_icon);// 男头像

		tvTitle = (TextView) findViewById(R.id.title_tv); // 题目
		tvTitle.setVisibility(View.VISIBLE);

		tvEmotion = (TextView) findViewById(R.id.tvEmotion);// 感情状态

		cancle = (TextView) findViewById(R.id.cancle); // 取消编辑;
		man_text = (TextView) findViewById(R.id.man_text);

		girl_text = (TextView) findViewById(R.id.girl_text);

		// 设置生日、入学时间/毕业时间日期选择对话框
		tvBirthday.setOnClickListener(this);
		tvEntranceTime.setOnClickListener(this);
		tvGraduationTime.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		girl_icon.setOnClickListener(this);
		man_icon.setOnClickListener(this);
		tvEmotion.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// userType 0 fills the personal form; any other value shows only the group name, admins
		// and description.
		if (userInfo != null) {
			if (userType == 0) {
				tvTitle.setText("编辑资料");
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setTextColor(getResources().getColor(R.color.me));
				etClassName.setText(userInfo.getClassName()); // 班级名称
				etHometown.setText(userInfo.getHomeTown()); // 家乡
				etClassSchool.setText(userInfo.getSchoolEntredList()); // 班级所属学校
				etCompany.setText(userInfo.getDes()); // 工作单位

				// Home town and class name can be edited only while empty; once the profile has a
				// value the field is locked.
				String homeTown = userInfo.getHomeTown();
				if (homeTown == null || homeTown.equals("")) {
					etHometown.setEnabled(true);
				} else {
					etHometown.setEnabled(false);
				}
				String className = userInfo.getClassName();
				if (className == null || className.equals("")) {
					etClassName.setEnabled(true);
				} else {
					etClassName.setEnabled(false);
				}
				// Sex 0 selects the girl icon and 1 the man icon, and both icons are locked. The
				// selected side's text view tags its code as an Integer, and the other side is
				// tagged "", so submit can pick the one non-empty tag. For example, sex 0 gives
				// tags girl=0 and man="", and submit sends "0".
				int sexed = userInfo.getSex();
				if (sexed == 0) {
					girl_icon.setEnabled(false);
					man_icon.setEnabled(false);
					girl_text.setTag(0);
					man_text.setTag("");
					girl_icon.setBackgroundResource(R.drawable.edit_girl_c);
					man_icon.setBackgroundResource(R.drawable.edit_man);
					girl_text.setTextColor(getResources().getColor(
							R.color.girl_sex));
					man_text.setTextColor(getResources().getColor(
							R.color.text_hint_color));
				} else if (sexed == 1) {
					girl_text.setTag("");
					man_text.setTag(1);
					girl_icon.setEnabled(false);
					man_icon.setEnabled(false);
					man_icon.setBackgroundResource(R.drawable.edit_man_c);
					girl_icon.setBackgroundResource(R.drawable.edit_girl);
					man_text.setTextColor(getResources().getColor(
							R.color.man_sex));
					girl_text.setTextColor(getResources().getColor(
							R.color.text_hint_color));
				} else {
					girl_icon.setEnabled(true);
					man_icon.setEnabled(true);
					man_icon.setBackgroundResource(R.drawable.edit_man);
					girl_icon.setBackgroundResource(R.drawable.edit_girl);
					girl_text.setTextColor(getResources().getColor(
							R.color.text_hint_color));
					man_text.setTextColor(getResources().getColor(
							R.color.text_hint_color));
					man_text.setTag(-1);
					girl_text.setTag(-1);
				}

				etIndividuality.setText(userInfo.getIndividuality());
				tvEmotion.setText(userInfo.getMaritalStatus());
				// For example, 1500000000 seconds becomes 1500000000000 ms, which is formatted
				// with the year/month/day pattern that submit parses back.
				entranceTime = userInfo.getEntranceTime();// 入学时间
				if (entranceTime != 0) {
					String date = new SimpleDateFormat("yyyy年MM月dd日")
							.format(new Date(entranceTime * 1000L));
					tvEntranceTime.setText(date);
				}
				// A stored birthday is shown read-only and its edit icon is hidden; an empty
				// birthday stays tappable.
				birthday = userInfo.getBirthday();
				if (birthday != 0) {
					String date = new SimpleDateFormat("yyyy年MM月dd日")
							.format(new Date(birthday * 1000L));
					tvBirthday.setText(date);
					tvBirthday.setEnabled(false);
					birthday_icon.setVisibility(View.GONE);
				} else {
					tvBirthday.setEnabled(true);
					birthday_icon.setVisibility(View.VISIBLE);
				}
			} else {
				tvTitle.setText(userInfo.getGroupName());
				tvTitle.setVisibility(View.VISIBLE);

				etadmins.setText(userInfo.getAdmins());
				etGroupDes.setText(userInfo.getDes());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Offers camera or gallery in a dialog; each button starts its activity first and then
		// dismisses the dialog.
		case R.id.ivHead:// 点击头像
		{
			// 布局渲染器
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			final View ppLayout = mLayoutInflater.inflate(
					R.layout.layout_dialog_upload_headimg, null);

			dialogUpLoadHead = new Dialog(this, R.style.Custom_Progress);
			dialogUpLoadHead.setContentView(ppLayout);
			dialogUpLoadHead.setCanceledOnTouchOutside(true);
			dialogUpLoadHead.show();
			Button btn_take_photo = (Button) ppLayout
					.findViewById(R.id.btn_take_photo);
			btn_take_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhotos();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});

			Button btn_from_photo = (Button) ppLayout
					.findViewById(R.id.btn_from_photo);
			btn_from_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					localUpload();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			break;
		}
		case R.id.tvGraduationTime:// 毕业时间
			shoWDatePickerDialog(tvGraduationTime);
			break;
		case R.id.tvBirthday:// 生日
			shoWDatePickerDialog(tvBirthday);
			break;
		// Tapping one sex icon tags it with its code and clears the other tag to "", so only one
		// tag is non-empty at submit; the icon backgrounds and text colors mirror the choice.
		case R.id.man_icon:// 男头像
			man_text.setTag(1);
			girl_text.setTag("");
			girl_icon.setBackgroundResource(R.drawable.edit_girl);
			man_icon.setBackgroundResource(R.drawable.edit_man_c);
			man_text.setTextColor(getResources().getColor(R.color.man_sex));
			girl_text.setTextColor(getResources().getColor(
					R.color.text_hint_color));
			break;
		case R.id.girl_icon:// 女头像
			girl_text.setTag(0);
			man_text.setTag("");
			girl_icon.setBackgroundResource(R.drawable.edit_girl_c);
			man_icon.setBackgroundResource(R.drawable.edit_man);
			man_text.setTextColor(getResources().getColor(
					R.color.text_hint_color));
			girl_text.setTextColor(getResources().getColor(R.color.girl_sex));
			break;
		case R.id.tvEntranceTime:// 入学时间
			shoWDatePickerDialog(tvEntranceTime);
			break;
		case R.id.tvEmotion: {// 感情状态
			// 布局渲染器
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			final View ppEmotionView = mLayoutInflater.inflate(
					R.layout.layout_ppwindow_emtion, null);
			// 设置弹出窗口
			ppEmotion = new PopupWindow(ppEmotionView);
			// 设置弹出窗口显示的大小
			ppEmotion.setWidth(Utils.dip2px(this, 140));
			ppEmotion.setHeight(Utils.dip2px(this, 130));
			ppEmotion.setBackgroundDrawable(new BitmapDrawable());
			ppEmotion.setFocusable(true);
			ppEmotion.setOutsideTouchable(true);
			ppEmotion.showAsDropDown(tvEmotion);
			TextView tvSingle = (TextView) ppEmotionView
					.findViewById(R.id.tvSingle);
			TextView tvInlove = (TextView) ppEmotionView
					.findViewById(R.id.tvInlove);
			TextView tvMarried = (TextView) ppEmotionView
					.findViewById(R.id.tvMarried);

			// The three options reuse this listener; their cases below close the popup and copy
			// the chosen string into tvEmotion.
			tvSingle.setOnClickListener(this);
			tvInlove.setOnClickListener(this);
			tvMarried.setOnClickListener(this);
			break;
		}
		case R.id.tvTitleRight:// 确定按钮--编辑个人用户-群资料
			// Personal branch. schoolName stays null, so modifyUserInfo never sends a schoolName
			// key from here.
			if (userType == 0) {
				String schoolName = null;// 学校名称
				String className = null;// 班级名称
				String homeTown = null;// 家乡
				String schoolNameLater = null;// 班级所属学校
				String edCompany = null;// 工作单位
				String edCareer = null;// 职业发展
				String maritalStatus = null;
				String edSexMan = null;
				String edSexGirl = null;// 性别
				String edSex = null;// 性别
				String individuality = null;

				maritalStatus = tvEmotion.getText().toString();// 感情状态
				individuality = etIndividuality.getText().toString();// 个性标签
				homeTown = etHometown.getText().toString();// 家乡
				className = etClassName.getText().toString();// 班级名称
				schoolNameLater = etClassSchool.getText().toString();// 班级所属学校
				edCompany = etCompany.getText().toString();// 工作单位
				edCareer = etCareer.getText().toString();// 职业发展
				// Girl's tag is read second, so it wins whenever both are non-empty; in the
				// unknown case both are "-1", so edSex becomes "-1".
				edSexMan = man_text.getTag().toString();
				if (edSexMan != null && !edSexMan.equals("")) {
					edSex = edSexMan;
				}
				edSexGirl = girl_text.getTag().toString();
				if (edSexGirl != null && !edSexGirl.equals("")) {
					edSex = edSexGirl;
				}
				// Graduation is read back from the displayed text, not from the field: for
				// example, "2015年7月1日" parses to local midnight, then divides by 1000 to give
				// seconds. Empty text gives 0, which modifyUserInfo omits. A parse failure is
				// caught before modifyUserInfo runs, so no request is sent.
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
				Date date;
				String graduateTime = tvGraduationTime.getText().toString();
				long queding = 0;
				try {
					if (!"".equals(graduateTime.toString().trim())) {

						date = format.parse(graduateTime.toString());

					} else {
						date = null;
					}
					if (date == null) {
						queding = 0;
					} else {
						queding = (date.getTime() / 1000);
					}
					modifyUserInfo(schoolName, className, homeTown, queding,
							maritalStatus, individuality, schoolNameLater,
							edCompany, edCareer, edSex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Group branch. An empty schoolName is passed, so only admins, description and
				// head image can be sent.
				String admins = etadmins.getText().toString().trim();
				String des = etGroupDes.getText().toString().trim();
				modifyGroupInfo(admins, "", des);
			}
			break;

		case R.id.tvSingle:// 单身
			if (ppEmotion != null) {
				ppEmotion.dismiss();
			}
			// The displayed string itself is what submit sends as maritalStatus.
			tvEmotion.setText(getResources().getString(R.string.single));
			break;
		case R.id.tvInlove:// 恋爱
			if (ppEmotion != null) {
				ppEmotion.dismiss();
			}
			tvEmotion.setText(getResources().getString(R.string.inlove));
			break;
		case R.id.tvMarried:// 已婚
			if (ppEmotion != null) {
				ppEmotion.dismiss();
			}
			tvEmotion.setText(getResources().getString(R.string.married));
			break;
		case R.id.cancle:
			// Asks for confirmation before leaving, rather than finishing at once.
			cancleDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The camera writes the full image to imageUri instead of returning a thumbnail, and the
	 * result is handled under CAMERA_SMALL_PICTURE.
	 */
	private void takePhotos() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_SMALL_PICTURE);
	}

	/**
	 * Picks an image from external media; the result arrives as CHOOSE_BIG_PICTURE, and its data
	 * URI is a content URI resolved by getAbsoluteImagePath.
	 */
	private void localUpload() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code advances the head-image flow one step; the crop steps reuse the URI
		// that was passed to the cropper.
		switch (requestCode) {
		case UPLOAD_CAMERA_PICTURE:
			if (resultCode == RESULT_OK) {
				CommUtil.showToastMessage(this, "开始上传头像");
				uploadImgNew(imageUri, UPLOAD_CAMERA_PICTURE);
			} else {
				// Any non-OK result from the camera-flow crop step shows a failure toast and
				// nothing is uploaded.
				CommUtil.showToastMessage(this, "裁剪失败");
			}
			break;
		case CAMERA_SMALL_PICTURE:
			// A cancelled capture just ends the flow; on success the captured file is cropped in
			// place.
			if (resultCode == RESULT_OK) {
				flagUpLoad = true;
				cropImageUri(imageUri, UPLOAD_CAMERA_PICTURE);
			}
			break;
		case CHOOSE_BIG_PICTURE:
			// This step checks only for returned data, not resultCode. The picked file is
			// compressed into tempFilePath, then chooseUri is repointed at that compressed file,
			// so the crop and the upload both work on the copy and never on the original picture.
			if (data != null) {
				chooseUri = data.getData();
				tempFilePath = PictureCompress.StartCompress(
						getAbsoluteImagePath(chooseUri), this);
				int degree = Utils.readPictureDegree(tempFilePath);
				Bitmap cbitmap = BitmapFactory.decodeFile(tempFilePath);
				Utils.rotaingImageView(degree, cbitmap);
				File file = new File(tempFilePath);
				chooseUri = Uri.fromFile(file);
				flagUpLoad = true;
				cropImageUri(chooseUri, UPLOAD_CHOOSE_PICTURE);

			}
			break;
		case UPLOAD_CHOOSE_PICTURE:
			if (resultCode == RESULT_OK) {
				// chooseUri now points at the cropped compressed file, and uploadImgNew uploads
				// tempFilePath, which is the same file.
				uploadImgNew(chooseUri, UPLOAD_CHOOSE_PICTURE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves a media content URI to a file path by reading the "_data" column of the first row,
	 * and closes the cursor before returning.
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { "_data" };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		int column_index = cursor.getColumnIndexOrThrow("_data");
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * 打开截图界面
	 */
	private void cropImageUri(Uri uri, int request) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 8);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, request);
	}

	/**
	 * Shows the cropped image as a preview, chooses the file to send by request code, and uploads
	 * it with token and userId. A FileUpload result stores its id for the next profile submit; any
	 * other result is shown as a toast. A null URI does nothing.
	 */
	public void uploadImgNew(Uri uri, int request) {
		if (uri == null) {
		} else {
			ContentResolver resolver = getContentResolver();
			try {
				Bitmap bmp = BitmapFactory.decodeStream(resolver
						.openInputStream(uri));
				ivHead.setImageBitmap(bmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String filePath = "";
			// For the camera flow, the file in the image cache's headImage path is compressed
			// first; the gallery flow uses tempFilePath, which is already compressed.
			if (UPLOAD_CAMERA_PICTURE == request) {
				// 调用PictureCompress中的StartCompress方法对图片压缩
				filePath = PictureCompress
						.StartCompress(ImageCache.getCachePath(this)
								+ "/headImage", this);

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
				public void processData(Object result, boolean paramBoolean) {
					if (result instanceof FileUpload) {
						FileUpload file = (FileUpload) result;
						fileUploadId = file.getFileUploadId();
					} else {
						CommUtil.showToastMessage(context, result.toString());
					}
				}

				@Override
				public void processView() {
				}
			});
		}
	}

	/**
	 * 各个属性：0 为不修改该项属性值 非0为修改
	 * **/
	private void modifyUserInfo(String schoolName, String className,
			String homeTown, long graduateTime, String maritalStatus,
			String individuality, String schoolNameLater, String edCompany,
			String edCareer, String edSex) {
		// userId, token and sex are always sent. Every other key is added only when non-empty or
		// non-zero, so a blank field is left out of the request and the profile keeps its old
		// value.
		showProgressDialog("正在提交....");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "modifyUserInfo";
		vo.context = this;
		vo.jsonParser = new FileUploadParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("sex", edSex);
		if (schoolName != null && !schoolName.equals("")) {
			vo.requestDataMap.put("schoolName", schoolName);
		}
		if (schoolNameLater != null && !schoolNameLater.equals("")) {
			vo.requestDataMap.put("schoolEntredList", schoolNameLater);
		}
		if (fileUploadId != null && !fileUploadId.equals("")) {
			vo.requestDataMap.put("headImgId", fileUploadId);
		}
		// Entrance time and birthday come from the fields set by the pickers or the profile, not
		// from the parameters.
		if (entranceTime != 0) {
			vo.requestDataMap.put("entranceTime", entranceTime + "");
		}
		if (className != null && !className.equals("")) {
			vo.requestDataMap.put("className", className);
		}
		if (homeTown != null && !homeTown.equals("")) {
			vo.requestDataMap.put("homeTown", homeTown);
		}
		if (maritalStatus != null && !maritalStatus.equals("")) {
			vo.requestDataMap.put("maritalStatus", maritalStatus);
		}
		if (birthday != 0) {
			vo.requestDataMap.put("birthday", birthday + "");
		}
		if (individuality != null && !individuality.equals("")) {
			vo.requestDataMap.put("individuality", individuality);
		}
		if (edCompany != null && !edCompany.equals("")) {
			vo.requestDataMap.put("des", edCompany);
		}
		if (edCareer != null && !edCareer.equals("")) {
			vo.requestDataMap.put("career", edCareer);
		}
		if (graduateTime != 0) {
			vo.requestDataMap.put("graduateTime", graduateTime + "");
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean paramBoolean) {
				closeProgressDialog();
				if (result instanceof FileUpload) {
					FileUpload fileLoad = (FileUpload) result;
					CommUtil.showToastMessage(ModifyInfo.this, "编辑成功");
					String headImg = fileLoad.getHeadImg();
					engine.setHeadImg(ModifyInfo.this, headImg);
					setResult(100);
					sendBroadcast(new Intent("refresh_circles"));
					finish();
				} else {
					CommUtil.showToastMessage(ModifyInfo.this, "编辑失败");
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Same request pattern as modifyUserInfo, for groups: only userId and token are mandatory. On
	 * success it saves the head image and returns 100 without sending a broadcast; on failure it
	 * shows the server's message.
	 */
	private void modifyGroupInfo(String admins, String schoolName, String des) {
		showProgressDialog("正在提交....");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "modifyGroupInfo";
		vo.context = this;
		vo.jsonParser = new FileUploadParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		if (admins != null && !admins.equals("")) {
			vo.requestDataMap.put("admins", admins);
		}
		if (schoolName != null && !schoolName.equals("")) {
			vo.requestDataMap.put("schoolName", schoolName);
		}
		if (des != null && !des.equals("")) {
			vo.requestDataMap.put("des", des);
		}
		if (fileUploadId != null && !fileUploadId.equals("")) {
			vo.requestDataMap.put("headImgId", fileUploadId);
		}

		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean paramBoolean) {
				closeProgressDialog();
				if (result instanceof FileUpload) {
					FileUpload fileLoad = (FileUpload) result;
					CommUtil.showToastMessage(ModifyInfo.this, "编辑成功");
					String headImg = fileLoad.getHeadImg();
					engine.setHeadImg(ModifyInfo.this, headImg);
					setResult(100);
					finish();
				} else {
					CommUtil.showToastMessage(ModifyInfo.this, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 日期选择器方法
	 * **/
	private void shoWDatePickerDialog(TextView textView) {
		if (textView.getId() == R.id.tvBirthday) {
			Dialog dialog;
			// 如果生日已经编辑过，必须传递入日期
			if (birthday != 0) {
				// The yyyy-MM-dd pattern puts each part at a fixed offset. For example,
				// "2001-03-09" gives year 2001, month 3 and day 9, and month is passed as 2
				// because the picker counts months from 0.
				String date = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(birthday * 1000L));
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString());
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				// DatePickerDialog的月份从0开始
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), year, month - 1, day);
			} else {
				System.currentTimeMillis();
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		} else if (textView.getId() == R.id.tvEntranceTime) {
			Dialog dialog;
			if (entranceTime != 0) {
				String date = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(entranceTime * 1000L));
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString());
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), year, month - 1, day);
			} else {
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		} else if (textView.getId() == R.id.tvGraduationTime) {
			Dialog dialog;
			// graduateTime holds seconds as a string, so it is parsed to a long and scaled to
			// milliseconds before formatting.
			if (graduateTime != null && !graduateTime.equals("0")) {
				String date = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(Long.parseLong(graduateTime) * 1000L));
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString());
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), year, month - 1, day);
			} else {
				dialog = new DatePickerDialog(this, new MyDatasetListener(
						textView), calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		}
	}

	/**
	 * Turns a picked date into text for the view it was built with, and into epoch seconds at
	 * local midnight for the matching field.
	 */
	class MyDatasetListener implements DatePickerDialog.OnDateSetListener {
		TextView textView;
		long dataLong;

		public MyDatasetListener(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker month is zero-based, so it is shifted by one. For example, year 2010,
			// monthOfYear 8 and day 1 give "2010-9-1", which yyyy-MM-dd still parses because the
			// numbers are separated.
			String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			try {
				// 获得设置日期的毫秒数
				long setday = new SimpleDateFormat("yyyy-MM-dd").parse(date)
						.getTime();
				// 获得当前系统时间毫秒数
				long nowday = (new Date()).getTime();

				// A date later than now is rejected with a toast, and both the text and the stored
				// field keep their previous values.
				if (setday > nowday) {
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT)
							.show();

				} else {

					textView.setText(year + "年" + (monthOfYear + 1) + "月"
							+ dayOfMonth + "日");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					// 设置生日、入学时间/毕业时间日期选择对话框
					if (textView.getId() == R.id.tvBirthday) {
						// The view id chooses which field is set. For example, "2010-9-1" becomes
						// local midnight of that day in milliseconds, divided by 1000.
						birthday = (sdf.parse(date).getTime() / 1000);

					} else if (textView.getId() == R.id.tvEntranceTime) {
						entranceTime = (sdf.parse(date).getTime() / 1000);

					} else if (textView.getId() == R.id.tvGraduationTime) {
						graduateTime = (sdf.parse(date).getTime() / 1000) + "";

					}

				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	// 数据初始化
	@Override
	protected void processLogic() {
		// Called after the views are bound. A stored graduation date is formatted into
		// tvGraduationTime and gradutation_rl is hidden; otherwise gradutation_rl is shown.
		// ll_graduate_show is hidden in both cases.
		graduateTime = userInfo.getGraduateTime();
		if (graduateTime != null && !graduateTime.equals("0")) {
			Log.e("----->graduateTime", graduateTime);
			ll_graduate_show.setVisibility(View.GONE);
			long longtime = Long.valueOf(graduateTime);
			String date = new SimpleDateFormat("yyyy年MM月dd日")
					.format(new Date(longtime * 1000L));
			tvGraduationTime.setText(date);
			gradutation_rl.setVisibility(View.GONE);
		} else {
			ll_graduate_show.setVisibility(View.GONE);
			gradutation_rl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Intentionally empty; all listeners are attached in findViewById.
	 */
	@Override
	protected void setListener() {

	}

	/**
	 * Confirmation dialog: btn_cancel closes the screen and discards the edits, and btn_login only
	 * dismisses the dialog so editing can continue.
	 */
	private void cancleDialog() {
		// 布局渲染器
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View ppLayout = mLayoutInflater.inflate(
				R.layout.layout_userinfo_edit_dialog, null);

		dialog = new Dialog(this, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消编辑，退出此界面
				if (dialog != null) {
					finish();
				}
			}
		});
		Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();

				}
			}
		});
	}
}
