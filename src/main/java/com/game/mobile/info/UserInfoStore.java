/*
 * Keeps the logged-in user's UserBean as JSON in preferences under "user_data" and turns it back
 * into an object on request. UserInfoManager uses the same key, and each save replaces the
 * previous user.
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
public class UserInfoStore {

    private static UserInfoStore sInstance;
    /**
     * Double-checked lazy creation on the class lock.
     */
    public static UserInfoStore getInstance() {

        if (sInstance == null) {
            synchronized (UserInfoStore.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoStore();
                }
            }
        }
        return sInstance;
    }

    public void saveUserBean(LoginBean.UserBean bean) {
        String json = GsonUtil.getInstance().toJson(bean);
        LogUtil.i("saveUserBean :" + json);
        // The JSON is logged at info level and then overwrites any earlier "user_data".
        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("user_data", json);
    }


    public LoginBean.UserBean getUserBean(){
        String userJson = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("user_data", "");
        // A missing entry comes back as "" and leads to a null return.
        if (!TextUtils.isEmpty(userJson)){
            return GsonUtil.getInstance().toModel(userJson, LoginBean.UserBean.class);
        }
        return null;
    }
}
