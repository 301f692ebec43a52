/*
 * Shows the installed version name and asks the server for version information, offering an
 * optional update or a forced update-or-exit dialog. loadViewLayout binds the views and reads the
 * installed versionCode through PackageManager before sending the getVersionInfo request. The
 * response callback compares that code with the server's minimum and latest codes, then stores in
 * action which dialog the update row should open. It also keeps the release log and download URL
 * for the row's click handler. In the forced dialog, the update button starts the app's update
 * service with the URL, while the other button asks MainActivity to destroy itself and then
 * finishes this screen.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.AppParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.FileUtil;
import net.drariria.vo.App;
import net.drariria.vo.RequestVo;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener, GlobalConstant {
    public static final String ACTION_EIXT_APP = "action_exit_ap";
    private TextView versionName;
    private TextView tvToast, title_tv;
    private RelativeLayout rlUpdata;
    private ImageView ivBack;
    private ImageView badge_toast;
    private TextView tvLicense;
    /**
     * Installed versionCode, set by getAppMsg. It stays 0 if the package lookup fails, and then
     * any positive minimum from the server selects the update-or-exit branch.
     */
    private int cVersionCode;
    private Dialog dialogUpdata;
    private String downloadUrl;
    private String log;
    // 更新还是退出
    private String UPDATE_OR_EXIT = "update_or_exit";
    // 更新或者想不更新
    private String UPDATE_OR_UNDO = "update_or_undo";
    Engine engine;
    /**
     * Holds UPDATE_OR_EXIT, UPDATE_OR_UNDO or null; while it is null (no reply yet, or already the
     * latest version) tapping the update row opens no dialog.
     */
    private String action;


    /**
     * 获取最新版本信息
     */
    private void getVersionInfo() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "getVersionInfo";
        vo.context = AboutUsActivity.this;
        vo.jsonParser = new AppParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("type", "0");
        super.getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processView() {
                // Only closes the progress dialog and drops its reference; action, log and
                // downloadUrl keep their previous values.
                closeProgressDialog();
                progressDialog = null;
            }

            @SuppressLint("SimpleDateFormat")
            @Override
            public void processData(Object obj, boolean resultStatus) {
                closeProgressDialog();
                if (obj instanceof App) {
                    App app = (App) obj;
                    log = app.getLog();
                    // Both codes go through trim and parseInt, so a code that is not a plain
                    // integer makes the callback throw before any field below is set.
                    int versionCode = Integer.parseInt(app.getVersionCode().trim());
                    // 最低版本
                    int minVersionCode = Integer.parseInt(app.getMinVersionCode().trim());
                    downloadUrl = app.getDownLoadUrl();
                    // 当前版本号小于最低版本号
                    if (cVersionCode < minVersionCode) {
                        action = UPDATE_OR_EXIT;
                        tvToast.setText(R.string.has_new_publish);
                        rlUpdata.setOnClickListener(AboutUsActivity.this);
                        // 如果服务器端 的版本号大于当前版本号
                    } else if (versionCode > cVersionCode && cVersionCode >= minVersionCode) {
                        action = UPDATE_OR_UNDO;
                        tvToast.setText(R.string.has_new_publish);
                        rlUpdata.setOnClickListener(AboutUsActivity.this);
                    } else {
                        //无新版本
                        tvToast.setText(R.string.last_publish);
                    }

                } else {
                    // Any result that is not an App is shown to the user as text through its
                    // toString.
                    CommUtil.showToastMessage(context, obj.toString());
                }
            }
        });
    }

    /**
     * 实例化 View
     */
    private void initView() {
        versionName = (TextView) findViewById(R.id.tv_version_name);
        tvToast = (TextView) findViewById(R.id.tvToast);
        rlUpdata = (RelativeLayout) findViewById(R.id.rl_update);
        //设置标题栏
        ivBack = (ImageView) findViewById(R.id.back_img);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.about_us);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvLicense = (TextView) findViewById(R.id.tvLicense);
        tvLicense.setOnClickListener(this);
        // The badge is shown only when MainActivity.hasNewPublish is set when the layout loads;
        // nothing here clears that flag.
        badge_toast = (ImageView) findViewById(R.id.badge_toast);


        //设置监听事件
        rlUpdata.setOnClickListener(this);
    }


    /**
     * 获取当前版本信息
     */
    public void getAppMsg() {
        String pkName = this.getPackageName();
        PackageManager pm = this.getPackageManager();
        try {
            //获取当前的 版本名称
            String strVName = pm.getPackageInfo(pkName, 0).versionName;
            //获取 当前的版本号码 versionCode
            cVersionCode = pm.getPackageInfo(pkName, 0).versionCode;
            // getAppMsg must run after initView, because it writes into versionName, which
            // initView looks up.
            versionName.setText("校柚 " + strVName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.rl_update:
                // A null or empty action leaves the tap without a dialog; UPDATE_OR_EXIT opens the
                // forced dialog below, UPDATE_OR_UNDO the shared optional dialog from FileUtil.
                if (action != null && !action.equals("")) {
                    if (action.equals(UPDATE_OR_EXIT)) {
                        showUpdateOrExitDialog(log, downloadUrl);
                    } else if (action.equals(UPDATE_OR_UNDO)) {
                        new FileUtil().showUpdateDialog(AboutUsActivity.this, log, downloadUrl);
                    }
                }
                CommUtil.showToastMessage(this, "360手机助手 100009");
                break;
            case R.id.tvLicense:
                startActivity(new Intent(this, RegLicenseActivity.class));
                break;
        }
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
    }


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_about_us);
        engine = Engine.getInstance();
        initView();
        if (MainActivity.hasNewPublish) {
            badge_toast.setVisibility(View.VISIBLE);
        }
        // Runs before the request so that cVersionCode is already set when the server's codes are
        // compared in the callback.
        getAppMsg();

        //检查更新
        getVersionInfo();
    }

    /**
     * 显示更新退出的对话框
     *
     * @param log
     * @param loadUrl
     * @return
     */
    public Dialog showUpdateOrExitDialog(String log, String loadUrl) {

        downloadUrl = loadUrl;

        // Without mounted external storage only a toast is shown and null is returned, so the
        // caller gets no dialog.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();

        } else {
            View Layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appupdate, null);
            dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
            dialogUpdata.setContentView(Layout);
            // Touching outside the dialog does not dismiss it, so the user has to press one of its
            // two buttons.
            dialogUpdata.setCanceledOnTouchOutside(false);
            dialogUpdata.show();
            Button btnMakeSure = (Button) Layout
                    .findViewById(R.id.btnSure);
            btnMakeSure.setText(context.getResources().getString(R.string.update_app));
            Button btnCancle = (Button) Layout
                    .findViewById(R.id.btnCancle);
            btnCancle.setText(context.getResources().getString(R.string.eixt_app));
            TextView tv = (TextView) Layout
                    .findViewById(R.id.tvToast);
            tv.setText(log);
            btnMakeSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The intent is limited to this app's package, so the service resolves only
                    // within this app, and it receives the download URL in the appUrl extra.
                    String action = "net.drariria.service.updateApp";
                    Intent itent = new Intent(action);
                    itent.setPackage(context.getPackageName());
                    itent.putExtra("appUrl", downloadUrl);
                    context.startService(itent);
                    dialogUpdata.dismiss();
                }
            });
            btnCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialogUpdata != null) {
                        dialogUpdata.dismiss();
                    }
                    // Before finishing, this screen asks MainActivity, if an instance exists, to
                    // destroy itself, passing this activity along. The dialog is dismissed both
                    // before and after, each time guarded against a null reference.
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().destorySelf(true, AboutUsActivity.this
                        );
                    }
                    finish();
                    if (dialogUpdata != null) {
                        dialogUpdata.dismiss();
                    }


                }
            });
            return dialogUpdata;
        }
        return null;
    }

}
