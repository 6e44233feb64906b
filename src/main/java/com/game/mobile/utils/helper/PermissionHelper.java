/*
 * Asks for Android runtime permissions at most once per calendar day and reports the outcome
 * through a PermissionCallback. The day of the last request is stored as a yyyyMMdd string under
 * "key_permission_time". On a later call the same day no dialog is shown, and the callback is
 * answered at once from the current permission state. Otherwise the request code and callback go
 * into static fields, so only one request can be pending at a time. The host Activity must pass
 * its result to onRequestPermissionsResult, which checks the code, answers the callback and clears
 * it.
 */
package com.game.mobile.utils.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PermissionHelper {


    /**
     * -1 means no request has been made yet. After a request the code stays set, because only the
     * callback is cleared.
     */
    private static int requestCode = -1;
    /**
     * Holds the callback for the one pending request. A new requestPermissions call replaces it,
     * and it is set to null after one answer so that it is called only once.
     */
    private static PermissionCallback callback ;


    public interface PermissionCallback {

        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }
    /**
     * 再次申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsAgain(final Activity activity, String[] permissions, int requestPermissionCode) {
        try {
            //再次申请授权
            activity.requestPermissions(permissions, requestPermissionCode);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }
    /**
     * 申请权限，每天最多申请一次
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback listener) {
        // For example, if the stored value is "20240101" and today also formats to "20240101", the
        // same-day branch runs and no system dialog appears.
        String oldTime = SpHelperUtil.getInstance(activity).get("key_permission_time","");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String todayTime = formatter.format(curDate);
        LogUtil.i("today>>"+todayTime+",old>>"+oldTime);

        if(todayTime.equals(oldTime)){
            //今天已申请过，不再弹窗，按当前授权状态回调
            String[] deniedPermissions = getDeniedPermissions(activity, permissions);
            if (deniedPermissions.length > 0) {
                listener.onPermissionDenied(deniedPermissions, hasAlwaysDeniedPermission(activity, deniedPermissions));
            } else {
                listener.onPermissionGranted();
            }
            return;
        }else{
            // Today's date is saved before the request is made. Any later call on the same day
            // takes the no-dialog branch, even if this request throws.
            SpHelperUtil.getInstance(activity).put("key_permission_time",todayTime);
        }


        LogUtil.i("requestPermissions---------xutil"+Arrays.asList(permissions));
        try {
            // 保存请求码和监听器
            PermissionHelper.requestCode = requestCode;
            PermissionHelper.callback = listener;
            //获取已经被拒绝的权限，系统版本6.0及以上时直接用系统的方法去申请权限
            String[] deniedPermissions = getDeniedPermissions(activity, permissions);
            // The request goes to the system only when at least one permission is denied and the
            // platform is M or newer. The full permissions array is passed, not only the denied
            // ones.
            if (deniedPermissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissionsAgain(activity, permissions, requestCode);
            } else {
                //无需申请时直接回调授权成功
                if (callback != null) {
                    callback.onPermissionGranted();
                }
                callback = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 处理授权结果
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A result is handled only if its code matches the code stored by the last
            // requestPermissions call. Other codes pass through with no effect.
            if (PermissionHelper.requestCode != -1 && requestCode == PermissionHelper.requestCode) {
                if (callback != null) {
                    //校验授权结果
                    String[] deniedPermissions = getDeniedPermissions(activity, permissions);
                    if (deniedPermissions.length > 0) {
                        boolean alwaysDenied = hasAlwaysDeniedPermission(activity, deniedPermissions);
                        //回调授权取消
                        callback.onPermissionDenied(deniedPermissions, alwaysDenied);
                    } else {
                        //回调授权成功
                        callback.onPermissionGranted();
                    }
                    callback = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取请求权限中需要授权的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> result = new ArrayList<String>();
        try {
            // If a call throws part way through the loop, the permissions collected so far are
            // returned. On a platform without checkSelfPermission the list stays empty, so the
            // request is treated as granted.
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    result.add(permission);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * 判断是否有被永久拒绝的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasAlwaysDeniedPermission(Activity activity, String... deniedPermissions) {
        // Returns true as soon as any denied permission reports no rationale. It returns false
        // below M, on an empty array, or if the call throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String deniedPermission : deniedPermissions) {
                    boolean rationale = activity.shouldShowRequestPermissionRationale(deniedPermission);
                    if (!rationale) {
                        return true;
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
