/*
 * Persists the game's extra user data as JSON in the SDK's SharedPreferences under
 * "user_extra_data", reached through a lazily created singleton. Each save overwrites the previous
 * entry, and a read returns null when nothing was ever saved. UserExtraDataStore uses the same
 * key, so both classes read and write one shared record.
 */
package com.game.mobile.info;

import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.game.sdk.GameUserExtraData;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.json.GsonUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

public class UserExtraDataManager {

    private static UserExtraDataManager sInstance;
    public static UserExtraDataManager getInstance() {
        if (sInstance == null) {
            synchronized (UserExtraDataManager.class) {
                if (sInstance == null) {
                    sInstance = new UserExtraDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 取用户额外数据
     */
    public GameUserExtraData getGameUserExtraData(){
        // The "" default sends a missing entry to the null return below.
        String userJson = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("user_extra_data", "");
        if (!TextUtils.isEmpty(userJson)){
            return GsonUtil.getInstance().toModel(userJson, GameUserExtraData.class);
        }
        return null;
    }

    public void saveUserExtraData(GameUserExtraData extraData) {
        String json = GsonUtil.getInstance().toJson(extraData);
        LogUtil.i("saveUserExtraData :" + json);
        // The full JSON is logged at info level before it replaces the stored value.
        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("user_extra_data", json);
    }
}
