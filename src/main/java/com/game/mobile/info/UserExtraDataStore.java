/*
 * Saves and loads GameUserExtraData as a JSON string under the "user_extra_data" preference key
 * through one lazily created instance. UserExtraDataManager uses the same key, so whatever either
 * class saved last is what both read back.
 */
package com.game.mobile.info;

import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.game.sdk.GameUserExtraData;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.json.GsonUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

public class UserExtraDataStore {

    private static UserExtraDataStore sInstance;
    public static UserExtraDataStore getInstance() {
        if (sInstance == null) {
            synchronized (UserExtraDataStore.class) {
                if (sInstance == null) {
                    sInstance = new UserExtraDataStore();
                }
            }
        }
        return sInstance;
    }

    public void saveUserExtraData(GameUserExtraData extraData) {
        String json = GsonUtil.getInstance().toJson(extraData);
        LogUtil.i("saveUserExtraData :" + json);
        // Overwrites any earlier data; the full JSON is logged at info level first.
        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("user_extra_data", json);
    }

    /**
     * 取用户额外数据
     */
    public GameUserExtraData getGameUserExtraData(){
        // A missing entry returns the "" default, so the method returns null.
        String userJson = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("user_extra_data", "");
        if (!TextUtils.isEmpty(userJson)){
            // Parsing goes through the shared GsonUtil instance into a new GameUserExtraData.
            return GsonUtil.getInstance().toModel(userJson, GameUserExtraData.class);
        }
        return null;
    }


}
