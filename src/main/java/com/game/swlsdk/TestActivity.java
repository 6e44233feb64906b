/*
 * Keeps a per-day display quota in shared preferences: bind_phone_time holds the next local
 * midnight, bind_phone_frequency counts displays since then, and bind_phone_count caps them.
 * isShowRealName and onCreate both clear the counter once that midnight has passed. isShowRealName
 * then decides whether to show and uses one slot, while onCreate only uses a slot when the cap
 * allows.
 */
package com.game.swlsdk;

import android.app.Activity;
import android.os.Bundle;

import com.game.game.sdk.GameSDK;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TestActivity extends Activity{

    /**
     * 获取明天0点的时间
     *
     * @return 明天0点的时间戳，解析失败时返回0
     */
    private long getNextDayTime() {
        long currentTime = System.currentTimeMillis();
        // Formatting to a date-only string and parsing it back drops the time of day, so parse
        // yields today's local midnight; for example, a time of 15:30 becomes 00:00 of the same
        // day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = simpleDateFormat.format(currentTime);
        long todayStart = 0;
        try {
            todayStart = simpleDateFormat.parse(nowDate).getTime();
            // Adding 86,400,000 ms moves that midnight to the start of the next day, which becomes
            // the deadline for the daily counter reset.
            return todayStart + 24L * 60L * 60L * 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only reached when parsing fails, so todayStart is still 0 here.
        return todayStart;
    }

    /**
     * isShowRealName 是否显示弹窗
     * showcountpoint 与 bindPhone 比较，大于时才可能弹出
     * bindPhone 大于0时才进行比较
     * bindPhone_show_frequency 表示一共弹窗的总次数
     * @return true 弹出  false 不弹出
     */
    private boolean isShowRealName(int showcountpoint, int bindPhone) {
        boolean flag = false;

        long now = System.currentTimeMillis();
        long bindPhone_show_time = Long.valueOf(SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("bind_phone_time", "0"));
        //当前时间已到达记录的时间或者为第一次弹窗
        if (now >= bindPhone_show_time || bindPhone_show_time == 0) {
            //存0点时间
            SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("bind_phone_time", getNextDayTime());
            //存次数
            SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("bind_phone_frequency", 0);
        }

        int bindPhone_show_frequency = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("bind_phone_count", 0);
        int frequency = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("bind_phone_frequency", 0);
        // With a positive bindPhone threshold, showcountpoint must exceed it; otherwise the method
        // returns false without touching the counter.
        if (bindPhone > 0) {
            if (showcountpoint > bindPhone) {
                //如果配置了需要弹出的总次数
                if (bindPhone_show_frequency > 0) {
                    //如果总弹出次数没用完
                    if (frequency < bindPhone_show_frequency) {
                        // Each allowed display uses one slot; with a cap of 2, the first two calls
                        // of a day return true and the third returns false until the next
                        // midnight.
                        SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("bind_phone_frequency", (frequency + 1));
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    // A cap of 0 or less means no daily limit, so the display is allowed and
                    // nothing is counted.
                    flag = true;
                }
            } else {
                flag = false;
            }
        } else {
            //如果配置了需要弹出的总次数
            if (bindPhone_show_frequency > 0) {
                //如果总弹出次数没用完
                if (frequency < bindPhone_show_frequency) {
                    SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("bind_phone_frequency", (frequency + 1));
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same midnight reset as in isShowRealName, so whichever runs first after the deadline
        // clears the counter.
        long now = System.currentTimeMillis();
        long bindPhone_show_time = Long.valueOf(SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("bind_phone_time", "0"));
        //当前时间已到达记录的时间或者为第一次弹窗
        if (now >= bindPhone_show_time || bindPhone_show_time == 0) {
            //存0点时间
            SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("bind_phone_time", getNextDayTime());
            //存次数
            SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("bind_phone_frequency", 0);
        }


        int bindPhone_show_frequency = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("bind_phone_count", 0);
        int frequency = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("bind_phone_frequency", 0);
        //如果总弹出次数没用完
        if (frequency < bindPhone_show_frequency) {
            //存次数
            SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).put("bind_phone_frequency", (frequency + 1));
        }
    }


}
