/*
 * Collects device traits for the SDK and caches them in one lazily created instance, using the
 * same preference keys and lookup rules as DeviceInfo, so both classes read and persist one shared
 * "imei" entry. Model and OS version come from Build, OAID, VAID and AAID come from preferences,
 * and carrier and network come from NetUtils without caching. On Android 10 and later the IMEI is
 * taken from the stored OAID, which only gives a value once "OAID" has been written to
 * preferences.
 */
package com.game.mobile.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.mobile.utils.NetUtils;
import com.game.mobile.utils.sp.SpHelperUtil;

public class DeviceProfile {

    private static DeviceProfile sInstance;
    private Uri smsInbox = Uri.parse("content://sms/");
    private String phone;
    private String model;
    private String osVersion;
    private String imei;
    private String oaid;
    private String vaid;
    private String aaid;

    public DeviceProfile() {}

    /**
     * Created on first call and reused afterwards; no lock is taken.
     */
    public static DeviceProfile getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceProfile();
        }
        return sInstance;
    }

    /**
     * 请求获取设备 IMEI 前要确认是否已经获得了
     * android.permission.READ_PHONE_STATE 权限
     * Android 10 + 不能获取 IMEI
     */
    @SuppressLint("MissingPermission")
    public String getDeviceImei() {
        // A previous failed lookup leaves "", which counts as empty, so every call retries until a
        // value is found.
        if(TextUtils.isEmpty(imei)){
            try{
                // 先从 sp 读取
                String imeiSp = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("imei", "");
                if(TextUtils.isEmpty(imeiSp)){
                    // Q is API 29; from there on the stored OAID is returned as the IMEI value.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        //获取OAID
                        imei = DeviceProfile.getInstance().getDeviceOaid();
                    }else{
                        //获取IMEI
                        Context context = GameSDK.getInstance().getApplication().getApplicationContext();
                        // 先进行检查，判断是否获取了系统权限  Manifest.permission.READ_PHONE_STATE
                        if (ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                            imei = tm.getDeviceId();
                        }
                    }
                }else{
                    imei = imeiSp;
                }
                // Storing the value here means that anything found once, an OAID included, is
                // reused on later launches before any platform query.
                if(!TextUtils.isEmpty(imei)){
                    SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("imei", imei);
                }else{
                    imei = "";
                }
            }catch(Exception e){
                // Any exception in the lookup yields "" instead of reaching the caller.
                imei = "";
            }
        }
        // Guarantees a non-null return.
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public String getDeviceIsp() {
        // Read fresh on each call, never cached.
        return NetUtils.getCurrentCarrierType();
    }

    public String getDeviceModel() {
        if (TextUtils.isEmpty(model)) {
            // Example: manufacturer "Maker" and model "M1" give "Maker/!/M1".
            model = Build.MANUFACTURER + "/!/" + Build.MODEL;
        }
        return model;
    }

    public String getDeviceNetwork() {
        return NetUtils.getNetworkType();
    }

    public String getDeviceOaid() {
        if (TextUtils.isEmpty(oaid)) {
            // An empty value stays uncached, so preferences are read again on the next call.
            oaid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("OAID","");
        }
        return oaid;
    }

    public String getDeviceOs() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = android.os.Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    public String getDeviceVaid() {
        if (TextUtils.isEmpty(vaid)) {
            // Same rule as OAID: the cache is kept only once the stored value is non-empty.
            vaid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("VAID","");
        }
        return vaid;
    }

    public String getDeviceAaid() {
        if (TextUtils.isEmpty(aaid)) {
            // Read from the "AAID" preference key and cached once it is non-empty.
            aaid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("AAID","");
        }
        return aaid;
    }

    public String getPhone() {
        // No code in this class sets phone, so this returns null.
        return phone;
    }

}
