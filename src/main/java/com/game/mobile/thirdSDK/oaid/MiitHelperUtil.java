/*
 * Connects MiitHelper to shared preferences. When the identifiers arrive, OAID, VAID and AAID are
 * stored under those same keys, and then the optional listener is notified.
 */
package com.game.mobile.thirdSDK.oaid;

import android.app.Application;

import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import org.json.JSONObject;

public class MiitHelperUtil {


    /**
     * Makes no identifier request and stores nothing.
     */
    public static void init(Application application){

    }

    public static void init(final Application application, final OnGetOAIDSuccess listener){
        // Any failure while building the helper or starting the request is silently swallowed, so
        // the listener simply never fires.
        try {
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    try {
                        JSONObject jsonObject = new JSONObject(ids);
                        // optString does not throw on a missing key, so one absent identifier does
                        // not stop the other two from being stored.
                        SpHelperUtil.getInstance(application).put("OAID", jsonObject.optString("OAID"));
                        SpHelperUtil.getInstance(application).put("VAID", jsonObject.optString("VAID"));
                        SpHelperUtil.getInstance(application).put("AAID", jsonObject.optString("AAID"));
                        if (listener != null) {
                            // Reached only after all three puts succeed. A parse or storage error
                            // skips the listener and is only printed.
                            listener.onGetOAIDSuccess();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("OnIdsAvalid = " + ids);
                }
            });
            miitHelper.getDeviceIds(application);
        } catch (Throwable e) {

        }
    }



    public interface OnGetOAIDSuccess{
        void onGetOAIDSuccess();
    }
}
