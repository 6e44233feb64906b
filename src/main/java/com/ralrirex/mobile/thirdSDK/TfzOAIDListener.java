/*
 * Fetches device identifiers through MiitHelper and stores OAID, VAID and AAID in shared
 * preferences, reporting success or failure to the supplied TfzOAIDStateListener. The result is
 * delivered through the AppIdsUpdater callback, not by getAndSaveOAID returning.
 */
package com.ralrirex.mobile.thirdSDK;

import com.bun.miitmdid.core.JLibrary;
import com.ralrirex.game.sdk.TfzOAIDStateListener;
import com.game.game.sdk.GameSDK;
import com.game.mobile.thirdSDK.oaid.MiitHelper;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import org.json.JSONObject;

/*
 * 获取OAID、VAID、AAID并保存
 * */
public class TfzOAIDListener implements com.ralrirex.game.sdk.TfzOAIDListener {
    @Override
    public void getAndSaveOAID(final TfzOAIDStateListener tfzOAIDStateListener) {
        try {
            JLibrary.InitEntry(GameSDK.getInstance().getApplication());
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid) {
                    try {
                        // The callback string is parsed as JSON; optString stores an empty string
                        // for a missing key rather than failing.
                        JSONObject json = new JSONObject(oaid);
                        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("OAID", json.optString("OAID"));
                        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("VAID", json.optString("VAID"));
                        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("AAID", json.optString("AAID"));
                        tfzOAIDStateListener.OnOAIDResult(true);
                    } catch (Throwable e) {
                        // Malformed JSON or a failing preference write reports false instead of
                        // propagating out of the callback.
                        tfzOAIDStateListener.OnOAIDResult(false);
                        e.printStackTrace();
                    }
                    LogUtil.i("OnIdsAvalid = " + oaid);
                }
            });
            miitHelper.getDeviceIds(GameSDK.getInstance().getApplication());
        } catch (Throwable e) {
            // Failures while initialising the library or starting the id request are reported as
            // false too.
            tfzOAIDStateListener.OnOAIDResult(false);
            e.printStackTrace();
        }
    }
}
