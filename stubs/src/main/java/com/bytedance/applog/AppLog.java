/*
 * Stand-in for the ad reporting SDK (AppLog): keeps the config, the user id and every event it is
 * given ("name params" strings, lifecycle calls included) in memory for tests, and writes each to
 * the config's logger when one is set. Nothing is sent anywhere.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    private static final List<String> events = new CopyOnWriteArrayList<>();
    private static InitConfig config;
    private static String userUniqueID;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.getAppId() + " channel=" + initConfig.getChannel());
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event + " " + params);
    }

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
        log("setUserUniqueID " + id);
    }

    public static void onResume(Activity activity) {
        record("onResume " + (activity == null ? null : activity.getClass().getSimpleName()));
    }

    public static void onPause(Activity activity) {
        record("onPause " + (activity == null ? null : activity.getClass().getSimpleName()));
    }

    public static String getAbSdkVersion() {
        return "";
    }

    public static InitConfig getConfig() {
        return config;
    }

    public static String getUserUniqueID() {
        return userUniqueID;
    }

    public static List<String> getEvents() {
        return events;
    }

    private static void record(String event) {
        events.add(event);
        log("event " + event);
    }

    private static void log(String msg) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().log(msg, null);
        }
    }
}
