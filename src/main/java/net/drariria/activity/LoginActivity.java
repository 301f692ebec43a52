/*
 * Android login screen. It reads an account and password, sends a "userLogin" request carrying
 * only the MD5 digest of the password, and parses the reply with UserParser. When the reply is a
 * User, it saves the profile into the "user_info" preferences and the Engine singleton, replaces
 * any running MainActivity with a fresh one and closes itself. Any other reply is shown as a
 * toast. The login and onResume code read the context field that processLogic assigns. A receiver
 * registered in loadViewLayout and unregistered in onDestroy lets other screens close this one by
 * broadcast.
 */
package net.drariria.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.manager.ConversationManager;
import net.drariria.parser.UserParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.MD5Util;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.RequestVo;
import net.drariria.vo.User;

public class LoginActivity extends BaseActivity implements GlobalConstant {

    EditText login_edit_account, login_edit_pwd;
    TextView tv_to_regist;
    Button btn_login;
    ImageView iv_clear_pwd, iv_clear_account;
    Engine engine;
    TextView tv_to_resetpwd;

    public static int actionFrom = 1;
    /**
     * Action string that other components broadcast to close this screen. It is the same value
     * used for the IntentFilter in loadViewLayout.
     */
    public static String DESTROY_LOGINA_ACTIVTY = "destroy_login_activity";
    /**
     * Kept in a field so onDestroy can unregister the exact instance that loadViewLayout
     * registered.
     */
    private DestroyLoginActivityBroadcast destroyLoginActivityBroadcast;

    private LinearLayout login_bg;

    private Dialog dialogRegist;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_login);
        // Initialised here and paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        Intent intent = getIntent();
        String action = intent.getAction();
        // An intent with action "action_exit_ap" closes the screen. finish() only schedules the
        // close, so the rest of this method still runs, including the receiver registration that
        // onDestroy later undoes.
        if (action != null) {
            if (action.equals("action_exit_ap")) {
                finish();
            }
        }
        destroyLoginActivityBroadcast = new DestroyLoginActivityBroadcast();
        IntentFilter intentFilter = new IntentFilter(DESTROY_LOGINA_ACTIVTY);
        registerReceiver(destroyLoginActivityBroadcast, intentFilter);
    }

    private void setBackGround() {
        // RGB_565 stores 2 bytes per pixel instead of 4. For example, a 1080x1920 background takes
        // about 4.1 MB instead of 8.3 MB. The purgeable and shareable flags are hints that only
        // older Android releases honour.
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
        //设置了此属性一定要记得将值设置为true  
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        //获取资源图片  
        Bitmap bm=BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bg_login_01), null, opt);  
        // Passing the Resources lets the drawable scale to the screen density.
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        login_bg.setBackground(bd);
    }

    @Override
    protected void findViewById() {
        tv_to_regist = (TextView) findViewById(R.id.tv_to_regist);
        login_bg = (LinearLayout) findViewById(R.id.login_bg);
        login_edit_account = (EditText) findViewById(R.id.ed_account);
        login_edit_pwd = (EditText) findViewById(R.id.ed_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_clear_account = (ImageView) findViewById(R.id.iv_clear_account);
        iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        tv_to_resetpwd = (TextView) findViewById(R.id.tv_to_resetpwd);

        // The clear icons and the reset-password link use the activity as their click listener.
        // The register link and login button are wired in setListener, and all of them are handled
        // in onClick.
        iv_clear_account.setOnClickListener(this);
        iv_clear_pwd.setOnClickListener(this);
        tv_to_resetpwd.setOnClickListener(this);

        // Touching a field shows its own clear icon and hides the other one, so at most one clear
        // icon is visible after a touch. Returning false lets the EditText still handle the touch
        // to take focus and place the cursor.
        login_edit_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_clear_account.setVisibility(View.VISIBLE);
                iv_clear_pwd.setVisibility(View.GONE);
                return false;
            }
        });
        login_edit_pwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_clear_account.setVisibility(View.GONE);
                iv_clear_pwd.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Must come after login_bg is looked up above, because setBackGround sets its background.
        setBackGround();
    }

    @Override
    protected void setListener() {
        tv_to_regist.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click handled here, including taps on the clear icons.
        CommUtil.hideSoftKeybord(LoginActivity.this);
        switch (v.getId()) {
            case R.id.iv_clear_account:
                login_edit_account.setText("");
                break;
            case R.id.iv_clear_pwd:
                login_edit_pwd.setText("");
                break;
            case R.id.btn_login:
                // Both values are trimmed, so input made only of spaces becomes empty and is
                // rejected by the empty check in login.
                String account = login_edit_account.getText().toString().trim();
                String password = login_edit_pwd.getText().toString().trim();
                login(account, password);
                break;
            case R.id.tv_to_resetpwd:
                Intent intent = new Intent(LoginActivity.this,
                        ResetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_to_regist:
                Intent intentRes = new Intent(LoginActivity.this,
                        PersonRegisterSelectorActivity.class);
                startActivity(intentRes);
                break;
        }
    }

    @Override
    protected void processLogic() {
        // Both the context and the engine are used later by onResume and by the login callback.
        context = LoginActivity.this;
        engine = Engine.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pre-fills the account saved by the last successful login. With no saved value the
        // default is null, and setText(null) leaves the field empty.
        String account = PreferenceUtil.getPrefString(context, "user_info",
                MODE_PRIVATE, "user_account", null);
        login_edit_account.setText(account);
    }

    /**
     * 执行登录操作
     */
    private void login(final String account, final String password) {
        // Both fields must be non-empty; otherwise only a toast is shown and no request is built.
        if ((!TextUtils.isEmpty(account)) && (!TextUtils.isEmpty(password))) {
            RequestVo vo = new RequestVo();
            // 设置请求的方法和类型
            vo.requestUrl = "userLogin";
            vo.context = context;
            // 设置返回的解析类
            vo.jsonParser = new UserParser();
            // 设置需要发送到服务器的数据
            vo.requestDataMap = new HashMap<>();
            vo.requestDataMap.put("account", account);
            // The request carries only the MD5 digest. The same digest is stored under "user_pwd"
            // after a successful login.
            vo.requestDataMap.put("password", MD5Util.getMD5(password));
            // When validateInternet returns false, no request is sent and no progress dialog
            // appears.
            if (validateInternet()) {
                showProgressDialog("正在登录...");
                super.getDataFromServer(vo, new DataCallback<Object>() {
                    @Override
                    public void processData(Object result, boolean flag) {
                        closeProgressDialog();
                        // Only a User result counts as success. Any other result is treated as an
                        // error message, and its toString text is shown.
                        if (result instanceof User) {
                            User userinfo = (User) result;
                            PreferenceUtil.setPrefString(context, "user_info",
                                    MODE_PRIVATE, "user_pwd", MD5Util.getMD5(password));
                            // For user type 2 the saved display name is the group name; every
                            // other type saves the user name.
                            if (userinfo.getUserType() == 2) {
                                PreferenceUtil.setPrefString(context,
                                        "user_info", MODE_PRIVATE, "user_name",
                                        userinfo.getGroupName());
                            } else {
                                PreferenceUtil.setPrefString(context,
                                        "user_info", MODE_PRIVATE, "user_name",
                                        userinfo.getUserName());
                            }
                            PreferenceUtil.setPrefString(context,
                                    "user_info", MODE_PRIVATE, "user_account",
                                    account);
                            PreferenceUtil.setPrefString(context,
                                    "user_info", MODE_PRIVATE, "user_headimg",
                                    userinfo.getHeadImg());
                            PreferenceUtil.setPrefInt(context, "user_info",
                                    MODE_PRIVATE, "user_type",
                                    userinfo.getUserType());
                            PreferenceUtil.setPrefString(context, "user_info",
                                    MODE_PRIVATE, "user_theme",
                                    userinfo.getBackGroupImg());
                            PreferenceUtil.setPrefString(context, "user_info",
                                    MODE_PRIVATE, "user_school_name",
                                    userinfo.getSchoolName());
                            // The user id, type, token with its expiry, and warned flag are also
                            // handed to Engine, with auto-login turned on for later launches.
                            engine.setUserId(context, userinfo.getUserId());
                            engine.setUserType(context, userinfo.getUserType());
                            engine.setLoginToken(context, userinfo.getToken(),
                                    userinfo.getTokenExpires());
                            engine.setWarned(context, userinfo.getWarned());
                            engine.setAutoLogin(context, true);
                            // Clears the static ConversationManager reference held from the
                            // previous session.
                            ConversationManager.conversationManager = null;
                            // Any existing MainActivity is finished before a new one is started,
                            // so the main screen is rebuilt for the account that just logged in.
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().finish();
                            }
                            Intent intent = new Intent(context,
                                    MainActivity.class);
                            startActivity(intent);
                            sendBroadcast(new Intent("refresh_all_list"));
                            PreferenceUtil.setPrefString(context, "user_info", MODE_PRIVATE, "is_login", "");
                            // Removes the stored Weibo authorisation and asks ShareSDK to clear
                            // cookies on authorisation, so a previous third-party session is not
                            // carried over.
                            Platform weibo = cn.sharesdk.framework.ShareSDK
                                    .getPlatform(SinaWeibo.NAME);
                            weibo.removeAccount();
                            ShareSDK.removeCookieOnAuthorize(true);
                            // Closing comes last, after MainActivity has been started and the
                            // refresh broadcast sent.
                            finish();
                        } else {
                            CommUtil.showToastMessage(context,
                                    result.toString());
                        }
                    }

                    @Override
                    public void processView() {
                        // The dialog is also closed on this callback, so it does not stay open
                        // whichever callback the base class calls.
                        closeProgressDialog();
                    }
                });
            }
        } else {
            CommUtil.showToastMessage(context, "手机号或则密码不能为空");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ShareSDK.initSDK call in loadViewLayout.
        ShareSDK.stopSDK(this);
        // Guarded so onDestroy does not try to unregister a receiver that was never created.
        if (destroyLoginActivityBroadcast != null) {
            unregisterReceiver(destroyLoginActivityBroadcast);
        }
    }

    /**
     * Non-static inner class, so onReceive can finish the enclosing activity directly whenever the
     * DESTROY_LOGINA_ACTIVTY broadcast arrives.
     */
    class DestroyLoginActivityBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.finish();
        }

    }
}
