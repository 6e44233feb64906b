/*
 * Stores the logged-in user's UserBean as JSON under the preference key "user_data" and rebuilds
 * it through GsonUtil. One instance is created lazily behind double-checked locking. UserInfoStore
 * works on the same key, so data saved by either class is visible to both.
 */
package com.game.mobile.info;

import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.mobile.model.LoginBean;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.json.GsonUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

/**
 * 身份存储信息，user user_id 等
 */
public class UserInfoManager {

    private static UserInfoManager sInstance;
    public static UserInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoManager();
                }
            }
        }
        return sInstance;
    }

    public LoginBean.UserBean getUserBean(){
        // A missing entry yields the "" default, which leads to a null return.
        String userJson = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("user_data", "");
        if (!TextUtils.isEmpty(userJson)){
            return GsonUtil.getInstance().toModel(userJson, LoginBean.UserBean.class);
        }
        return null;
    }

    public void saveLoginBean(LoginBean.UserBean bean) {
        String json = GsonUtil.getInstance().toJson(bean);
        LogUtil.i("saveUserBean :" + json);
        // Replaces any earlier saved user; the JSON is logged before the write.
        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("user_data", json);
    }
}
