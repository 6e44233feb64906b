/*
 * Runs runtime permission requests limited to one system dialog per calendar day, keyed by a
 * yyyyMMdd string stored under "key_permission_time". A call on a day that already made a request
 * answers the listener directly from checkSelfPermission. A new day's call stores the date, saves
 * the request code and listener in static fields, and either asks the system or reports granted at
 * once. The Activity must forward its result to onRequestPermissionsResult, which matches the
 * code, answers once and drops the listener. Only one request can be pending at a time.
 */
package com.game.mobile.utils.permission;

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

public class XPermissionUtils {


    /**
     * Starts at -1 so that results arriving before any request are ignored. It is never reset
     * after a result.
     */
    private static int mRequestCode = -1;
    /**
     * The one pending listener. A new request overwrites it, and it is set to null after it has
     * been answered.
     */
    private static OnPermissionListener mOnPermissionListener;

    @TargetApi(Build.VERSION_CODES.M)
    private static String[] getDeniedPermissions(Activity context, String[] requestPermissions) {
        // Includes only the permissions that checkSelfPermission reports as PERMISSION_DENIED. An
        // empty input gives an empty array, which callers treat as all granted.
        List<String> deniedPermissions = new ArrayList<>();
        try {
            for (String permission : requestPermissions) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permission);
                }
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        //转数组
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasAlwaysDeniedPermission(Activity context, String... deniedPermissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String deniedPermission : deniedPermissions) {
                    boolean rationale = context.shouldShowRequestPermissionRationale(deniedPermission);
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


    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions,int[] grantResults) {
        try {
            // The -1 check keeps a result from being handled before any request has been stored.
            if (mRequestCode != -1 && requestCode == mRequestCode) {
                if (mOnPermissionListener != null) {
                    //校验授权结果
                    String[] deniedPermissions = getDeniedPermissions(context, permissions);
                    if (deniedPermissions.length > 0) {
                        boolean alwaysDenied = hasAlwaysDeniedPermission(context, deniedPermissions);
                        //回调授权取消
                        mOnPermissionListener.onPermissionDenied(deniedPermissions, alwaysDenied);
                    } else {
                        //回调授权成功
                        mOnPermissionListener.onPermissionGranted();
                    }
                    // Clearing the listener means a second result with the same code does nothing.
                    mOnPermissionListener = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity context, int requestCode, String[] requestPermissions, OnPermissionListener onPermissionListener) {

        //每天最多申请一次
        String oldTime = SpHelperUtil.getInstance(context).get("key_permission_time","");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String todayTime = formatter.format(curDate);
        LogUtil.i("today>>"+todayTime+",old>>"+oldTime);

        // On a day that already had a request, no dialog is shown. The listener is answered at
        // once from the current state, and the static fields are left unchanged.
        if(todayTime.equals(oldTime)){
            //今天已申请过，不再弹窗，按当前授权状态回调
            String[] deniedPermissions = getDeniedPermissions(context, requestPermissions);
            if (deniedPermissions.length > 0) {
                onPermissionListener.onPermissionDenied(deniedPermissions, hasAlwaysDeniedPermission(context, deniedPermissions));
            } else {
                onPermissionListener.onPermissionGranted();
            }
            return;
        }else{
            // The date is written before the system request, so a failure or cancellation still
            // uses up the day.
            SpHelperUtil.getInstance(context).put("key_permission_time",todayTime);
        }


        LogUtil.i("requestPermissions---------xutil"+Arrays.asList(requestPermissions));
        try {
            // 保存请求码和监听器
            XPermissionUtils.mRequestCode = requestCode;
            XPermissionUtils.mOnPermissionListener = onPermissionListener;

            //获取已经被拒绝的权限，系统版本6.0及以上时直接用系统的方法去申请权限
            String[] deniedPermissions = getDeniedPermissions(context, requestPermissions);
            // For example, asking for two permissions with one denied on M or newer opens the
            // system dialog with both listed. If none are denied, the listener is told granted
            // immediately.
            if (deniedPermissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissionsAgain(context, requestPermissions, requestCode);

            } else {
                //无需申请时直接回调授权成功
                if (mOnPermissionListener!=null) {
                    mOnPermissionListener.onPermissionGranted();
                }
                mOnPermissionListener = null;
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsAgain(Activity context, String[] requestPermissions, int requestCode) {
        try {
            //再次申请授权
            context.requestPermissions(requestPermissions, requestCode);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }
}
