/*
 * Supplies device identifiers and traits to the SDK through one lazily created shared instance.
 * Most getters cache a value in a field once it is non-empty, reading it from the platform Build
 * constants or from the SDK's SharedPreferences wrapper under the keys "OAID", "VAID", "AAID" and
 * "imei". Carrier and network type come fresh from NetUtils on every call. On Android 10 and later
 * getDeviceImei relies on getDeviceOaid, so the "OAID" entry must be in preferences before the
 * first IMEI request, or an empty string comes back and the lookup runs again next time.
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

public class DeviceInfo {

    private Uri SMS_INBOX = Uri.parse("content://sms/");

    private static DeviceInfo deviceInfo;

    private String phone;
    private String deviceModel;
    private String deviceOs;
    private String deviceImei;
    private String deviceNetwork;
    private String deviceIsp;
    private String deviceOaid;
    private String deviceVaid;
    private String deviceAaid;

    public DeviceInfo() {}

    /**
     * Built on the first call and reused afterwards; the fields below act as per-instance caches.
     */
    public static DeviceInfo getInstance() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    public void init() {
    }


    public String getDeviceAaid() {
        // A null or "" cache triggers a preferences read on every call until a non-empty "AAID"
        // value exists.
        if (TextUtils.isEmpty(deviceAaid)) {
            deviceAaid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("AAID","");
        }
        return deviceAaid;
    }

    /**
     * 请求获取设备 IMEI 前要确认是否已经获得了
     * android.permission.READ_PHONE_STATE 权限
     * Android 10 + 不能获取 IMEI
     */
    @SuppressLint("MissingPermission")
    public String getDeviceImei() {
        // Lookup order: cached field, then the persisted "imei" entry, then the OAID on Android 10
        // and later, otherwise TelephonyManager's device ID when READ_PHONE_STATE is granted.
        if(TextUtils.isEmpty(deviceImei)){
            try{
                String imei = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("imei", "");
                if(TextUtils.isEmpty(imei)){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        //获取OAID
                        deviceImei = DeviceInfo.getInstance().getDeviceOaid();
                    }else{
                        //获取IMEI
                        Context applicationContext = GameSDK.getInstance().getApplication().getApplicationContext();
                        // 先进行检查，判断是否获取了系统权限
                        if (ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager tm = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                            // This can return null; the empty check below turns that into "".
                            deviceImei = tm.getDeviceId();
                        }
                    }
                }else{
                    deviceImei = imei;
                }
                // Any non-empty result, an OAID included, is stored under "imei", so later
                // launches find it in preferences before asking the platform.
                if(!TextUtils.isEmpty(deviceImei)){
                    SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("imei", deviceImei);
                }else{
                    deviceImei = "";
                }
            }catch(Exception e){
                // Any exception during the lookup gives "" instead of propagating to the caller.
                deviceImei = "";
            }
        }
        // Ensures callers never receive null from this method.
        if (deviceImei == null) {
            deviceImei = "";
        }
        return deviceImei;
    }

    public String getDeviceIsp() {
        // Not cached, so the carrier reflects the moment of the call.
        return NetUtils.getCurrentCarrierType();
    }

    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            // Example: manufacturer "Maker" and model "M1" give "Maker/!/M1".
            deviceModel = Build.MANUFACTURER + "/!/" + Build.MODEL;
        }
        return deviceModel;
    }

    public String getDeviceNetwork() {
        // Not cached; the network type is read on each call.
        return NetUtils.getNetworkType();
    }


    public String getDeviceOaid() {
        if (TextUtils.isEmpty(deviceOaid)) {
            // Nothing in this class writes "OAID", so the value must already have been stored in
            // preferences.
            deviceOaid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("OAID","");
        }
        return deviceOaid;
    }

    public String getDeviceOs() {
        if (TextUtils.isEmpty(deviceOs)) {
            // RELEASE is the user-visible version string, for example "10".
            deviceOs = android.os.Build.VERSION.RELEASE;
        }
        return deviceOs;
    }

    public String getDeviceVaid() {
        if (TextUtils.isEmpty(deviceVaid)) {
            deviceVaid = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("VAID","");
        }
        return deviceVaid;
    }

    public String getPhone() {
        // Nothing in this class assigns phone, so callers get null here.
        return phone;
    }

}
