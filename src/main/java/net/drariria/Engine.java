/*
 * Keeps the logged-in user's session and a few app flags in the private preference file
 * "user_info". The token, its expiry and the user id are also cached in fields of one shared
 * instance returned by getInstance. Nearly every getter and setter reads or writes one key,
 * returning null, 0 or false when the Context is null. setLoginToken writes the token to both the
 * cache and preferences, and getLoginToken reloads the cache from preferences once the cached
 * expiry has passed. exitLogin wipes the file except the account key and resets the cache.
 */
package net.drariria;

import android.content.Context;

import net.drariria.constant.GlobalConstant;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.StringUtil;

/**
 * 登录后的全局信息单例
 */
public class Engine implements GlobalConstant {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the cached
     * token fields below.
     */
    private static Engine instance = null;
    int userType;
    String userId;
    String userName;
    String headImg;

    /**
     * In-memory copies of the stored token and its expiry; tokenExpires is compared with the
     * current time in whole seconds since the epoch, so it holds an absolute deadline rather than
     * a duration.
     */
    String loginToken;
    int tokenExpires;
    String warned;

    public static Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    // 设置是否已经创建过班级或者社团
    public void setDeskCreated(Context mContext, boolean isDeskCreated) {
        if (mContext != null) {
            PreferenceUtil.setPrefBoolean(mContext, "user_info", Context.MODE_PRIVATE, "desk_created", isDeskCreated);
        }
    }

    //玩过已创建过班级或者社团，并创建过圈子
    public boolean isDeskCreated(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefBoolean(mContext, "user_info", Context.MODE_PRIVATE, "desk_created", false);
        }
        return false;
    }


    //当前版本号
    public String getCurrentVersion(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefString(mContext, "user_info", Context.MODE_PRIVATE, "current_version_name", null);
        }

        return null;
    }

    // 设置当前版本号
    public void setCurrentVersion(Context mContext, String currentVersion) {
        if (mContext != null) {
            PreferenceUtil.setPrefString(mContext, "user_info", Context.MODE_PRIVATE, "current_version_name", currentVersion);
        }
    }


    // 获取提示时间
    public int getUpdateNoticeTime(Context mContext) {
        // Returns 0 both when nothing was saved and when the Context is null, so callers cannot
        // tell the two apart.
        if (mContext != null) {
            return PreferenceUtil.getPrefInt(mContext, "user_info", Context.MODE_PRIVATE, "update_notice_time", 0);
        }

        return 0;
    }

    // 设置提示时间
    public void setUpdateNoticeTime(Context mContext, int expireSeconds) {
        if (mContext != null) {
            PreferenceUtil.setPrefInt(mContext, "user_info", Context.MODE_PRIVATE, "update_notice_time", expireSeconds);
        }
    }

    // 是否已经登录
    public boolean isLogined(Context mContext) {
        // Calls getLoginToken only for its side effect of refreshing loginToken, userId and
        // tokenExpires, then requires all three; the expiry test is strict, so a token expiring at
        // 1000 is accepted at 999 seconds but rejected at 1000.
        if (mContext != null) {
            getLoginToken(mContext);
            if (StringUtil.isNotEmpty(loginToken) && StringUtil.isNotEmpty(userId) && tokenExpires > System
                    .currentTimeMillis() / 1000) {
                return true;
            }
        }
        return false;
    }

    // 获取用户ID
    public String getUserId(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_id", null);
        }

        return null;
    }

    // 保存用户ID
    public void setUserId(Context mContext, String userId) {
        if (mContext != null) {
            PreferenceUtil.setPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_id", userId);
        }
    }

    // 获取用户名
    public String getUserName(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_name", null);
        }

        return null;
    }

    // 保存用户名
    public void setUserName(Context mContext, String userName) {
        if (mContext != null) {
            PreferenceUtil.setPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_name", userName);
        }
    }

    // 获取用户头像
    public String getHeadImg(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_headimg", null);
        }

        return null;
    }

    // 保存用户头像
    public void setHeadImg(Context mContext, String userId) {
        if (mContext != null) {
            PreferenceUtil.setPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_headimg", userId);
        }
    }

    // 保存用户类型
    public void setUserType(Context mContext, int userType) {
        if (mContext != null) {
            PreferenceUtil.setPrefInt(mContext, "user_info", Context.MODE_PRIVATE, "user_type", userType);
        }
    }

    // 获取用户类型
    public int getUserType(Context mContext) {
        // The fallback is the userType field, which this class never assigns, so an unsaved type
        // reads back as 0.
        if (mContext != null) {
            return PreferenceUtil.getPrefInt(mContext, "user_info", Context.MODE_PRIVATE, "user_type", userType);
        }

        return 0;
    }

    // 获取token
    public String getToken(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefString(mContext, "user_info", Context.MODE_PRIVATE, "token", null);
        }

        return null;
    }

    // 保存token
    public void setToken(Context mContext, String token) {
        if (mContext != null) {
            PreferenceUtil.setPrefString(mContext, "user_info", Context.MODE_PRIVATE, "token", token);
        }
    }

    // 获取token有效期
    public int getTokenExpire(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefInt(mContext, "user_info", Context.MODE_PRIVATE, "token_expire", 0);
        }

        return 0;
    }

    // 设置token有效期
    public void setTokenExpire(Context mContext, int expireSeconds) {
        if (mContext != null) {
            PreferenceUtil.setPrefInt(mContext, "user_info", Context.MODE_PRIVATE, "token_expire", expireSeconds);
        }
    }

    /**
     * Unlike the other accessors, these two have no null-Context branch, so they never supply
     * their own fallback value.
     */
    public String getWarned(Context context) {
        return PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE, "warned", null);
    }

    public void setWarned(Context context, String warned) {
        PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "warned", warned);
    }

    // 获取token
    public String getLoginToken(Context mContext) {
        if (mContext == null) {
            return null;
        }

        // Fast path: while the cached token is unexpired it is returned without rereading the
        // token keys, and only a null or empty userId is reloaded from preferences.
        if (tokenExpires > System.currentTimeMillis() / 1000 && loginToken != null) {
            if (userId == null || userId.equals("")) {
                userId = getUserId(mContext);
            }
            return loginToken;
        }

        // read token from preference
        String token = getToken(mContext);
        int expires = getTokenExpire(mContext);

        // tokenExpires is overwritten even when the stored deadline is already past, so the next
        // call takes this path again rather than reusing an old deadline.
        tokenExpires = expires;

        // Only an unexpired stored token is adopted into the cache; otherwise null is returned.
        // For example, after exitLogin the expiry reads back as 0, and any current time is
        // greater.
        if (tokenExpires > System.currentTimeMillis() / 1000) {
            loginToken = token;
            userId = getUserId(mContext);

            return loginToken;
        }

        return null;
    }

    /**
     * Updates the cache first and then persists both values. With a null Context the setters skip
     * writing while the cache is still set, so that session is not kept in preferences.
     */
    public void setLoginToken(Context mContext, String loginToken, int tokenExpires) {
        this
                .loginToken = loginToken;
        this.tokenExpires = tokenExpires;

        // 保存token
        setToken(mContext, loginToken);
        setTokenExpire(mContext, tokenExpires);
    }

    // 是否自动登录
    public boolean isAutoLogin(Context mContext) {
        if (mContext != null) {
            return PreferenceUtil.getPrefBoolean(mContext, "user_info", Context.MODE_PRIVATE, "auto_login", false);
        }

        return false;
    }

    // 设置自动登录状态
    public void setAutoLogin(Context mContext, boolean bAutoLogin) {
        if (mContext != null) {
            PreferenceUtil.setPrefBoolean(mContext, "user_info", Context.MODE_PRIVATE, "auto_login", bAutoLogin);
        }
    }

    // 退出登录
    public void exitLogin(Context mContext) {
        // 保留帐号
        String account = PreferenceUtil.getPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_account", null);
        // The account is read before clearing and written back afterwards, so it is the only value
        // that survives logout. The desk, version, notice-time and auto-login keys are removed
        // along with the token.
        PreferenceUtil.clearPreference(mContext, "user_info", Context.MODE_PRIVATE);
        PreferenceUtil.setPrefString(mContext, "user_info", Context.MODE_PRIVATE, "user_account", account);

        // Resetting the cache makes the next getLoginToken go back to preferences, where the
        // cleared expiry of 0 makes it return null.
        loginToken = null;
        userId = null;
        tokenExpires = 0;
    }
}
