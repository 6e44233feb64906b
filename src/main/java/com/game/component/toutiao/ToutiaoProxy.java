/*
 * Feeds game SDK events into the AppLog SDK and queues lifecycle calls that arrive before AppLog
 * is initialised. The static flag isFisrt stays true until initComplete has initialised AppLog.
 * While it is true, onResume and onPause go into the static caches list, and runCache replays them
 * once init is done. isOpen comes from the persisted channel_callback flag, and several once-only
 * reports rely on boolean flags kept in SpHelperUtil preferences.
 */
package com.game.component.toutiao;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.game.game.sdk.GameSDK;
import com.game.mobile.info.GameInfo;
import com.game.mobile.model.LoginBean;
import com.game.mobile.thirdSDK.ADProxyAdapter;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.json.GsonUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ToutiaoProxy extends ADProxyAdapter {

    /**
     * Shared by all instances; entries are appended by cache and removed oldest-first by runCache.
     * It keeps only the latest onResume and onPause, so it stays small while channel_callback is off.
     */
    private static final ArrayList<Cache> caches = new ArrayList<>();
    /**
     * Static, so once any instance initialises AppLog, every instance stops queueing, and
     * initComplete does not repeat its setup.
     */
    private static boolean isFisrt = true;
    private boolean isOpen;

    public static void cache(String from, Activity context) {
        if (caches.size() >= 2) {
            caches.remove(0);
        }
        caches.add(new Cache(from, context));
    }

    public void runCache() {
        // Drains the queue from the front, keeping call order, and drops entries other than
        // onResume and onPause.
        while (caches.size() > 0) {
            Cache c = caches.remove(0);
            if (TextUtils.equals(c.mMethod, "onResume")) {
                onResume();
                LogUtil.i("TeaAgent: runCache onResume ");
            } else if (TextUtils.equals(c.mMethod, "onPause")) {
                onPause();
                LogUtil.i("TeaAgent: runCache onPause ");
            }
        }
    }

    @Override
    public void initComplete() {
        if (isFisrt) {
            // When channel_callback is false, nothing is initialised and isFisrt stays true, so
            // lifecycle calls keep queueing and a later initComplete reads the flag again.
            isOpen = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("channel_callback", false);
            String touTiaoAppId = GameSDK.getInstance().getSDKParams().getString("GAME_TOUTIAO_APPID");
            String touTiaoAppName = GameSDK.getInstance().getSDKParams().getString("GAME_TOUTIAO_APPNAME");
            LogUtil.i("touTiaoAppId = " + touTiaoAppId + "  " + touTiaoAppName + "  " + "touTiaoOpen  =  "
                    + "isOpen = " + isOpen + "  " + AppLog.getAbSdkVersion());
            if (isOpen) {
                InitConfig config = new InitConfig(touTiaoAppId, GameInfo.getInstance().getChannel());
                config.setAppName(touTiaoAppName);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                if (LogUtil.SWITCH) {
                    config.setLogger(new ILogger() {
                        @Override
                        public void log(String s, Throwable throwable) {
                            LogUtil.d("TL_LOG  " + s);
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                        }
                    });
                }
                AppLog.init(GameSDK.getInstance().getApplication(), config);
                // Must be cleared before runCache; otherwise the replayed onResume and onPause
                // would queue themselves again and the loop would never empty.
                isFisrt = false;
                //缓存方法
                runCache();
            }
        }
    }

    @Override
    public void onResume() {
        // Before init, the call is queued with the current context; after init it does nothing
        // here.
        if (isFisrt) {
            cache("onResume", GameSDK.getInstance().getContext());
        } else if (isOpen) {
        }
    }

    @Override
    public void onPause() {
        if (isFisrt) {
            cache("onPause", GameSDK.getInstance().getContext());
        } else if (isOpen) {
            LogUtil.i("TeaAgent:  onPause ");
        }
    }

    @Override
    public void onRegister(String userId, String userType, boolean isSuccess) {
        if (isOpen) {
            SpHelperUtil sp = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication());
            LogUtil.i("setRegister userid:" + GameSDK.getInstance().getSDKUserID());
            // Registration is reported at most once per preference store, because the is_register
            // flag is set after the first report and later calls then skip it.
            boolean is_register = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("is_register", false);
            if (!is_register) {
                GameReportHelper.onEventRegister(userType, isSuccess);
                sp.put("is_register", true);
            }
        }
    }

    @Override
    public void onLogin(String authcode) {
        if (isOpen) {
            String id = null;
            try {

                // authcode is parsed as JSON into LoginBean, and its user uid becomes AppLog's
                // unique id. An empty authcode sends a null id, and any parse or missing-user
                // failure is swallowed, so no id is set.
                if (!TextUtils.isEmpty(authcode)) {
                    LoginBean bean = GsonUtil.getInstance().toModel(authcode, LoginBean.class);
                    id = bean.getUser().getUid();
                }

                LogUtil.i("onlogin id>>>" + id);
                AppLog.setUserUniqueID(id);
            } catch (Throwable throwable) {
            }
        }
    }

    @Override
    public void onPay(String orderID, float callbackAmount, boolean calBack, boolean success) {
        String realUserId = GameSDK.getInstance().getSDKUserID();
        String key = "key" + realUserId;
        // Not gated by isOpen, and a purchase is skipped only while AppLog is uninitialised and
        // the user's flag is already set. Example for user 42, key "key42": the first pay before
        // init sets the flag and reports, a second pay before init is skipped, and every pay after
        // init reports. The amount is truncated, so 30.9 is sent as 30.
        if (isFisrt && SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get(key, false)) {
        } else {
            SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put(key, true);
            LogUtil.i("onPay = " + orderID + " " + callbackAmount + " " + calBack + " " + success);
            GameReportHelper.onEventPurchase(null,
                    null,
                    null,
                    1,
                    null,
                    null,
                    calBack,
                    (int) callbackAmount);
        }
    }

    /**
     * 总充值笔数
     */
    @Override
    public void setRechargeNum(String rechargeNum) {
        if (isOpen) {
            String realUserId = GameSDK.getInstance().getSDKUserID();
            String hasRecharge = "rechargePeople" + realUserId;
            JSONObject jsonObject = new JSONObject();
            //充值人数
            if (!SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get(hasRecharge, false)) {
                try {
                    jsonObject.put("rechargePeople", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put(hasRecharge, true);
            }
            //充值笔数
            try {
                jsonObject.put("rechargeNum", "1");
                AppLog.onEventV3("recharge", jsonObject);
                LogUtil.i("setRechargeNum >>" + jsonObject);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    /**
     * Pairs a queued lifecycle method name with the Activity given at queue time; runCache
     * dispatches on mMethod alone.
     */
    public static class Cache {
        public Cache(String from, Activity context) {
            mMethod = from;
            mContext = context;
        }

        String mMethod;
        Activity mContext;
    }
}
