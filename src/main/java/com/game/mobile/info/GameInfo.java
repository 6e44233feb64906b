/*
 * Resolves the distribution channel and sub-channel the game was packaged for and caches both in a
 * lazily created singleton. Sources are tried in priority order: a "TOUTIAO_CHANNEL" preference
 * shaped "channel_sub", the asset "tfzAndouConfig.ini" shaped "channel/sub", and a JSON comment
 * stored in the installed APK with "channel" and "sub_channel" keys. getChannel and getSubChannel
 * share the channel, subChannel and toutiaoChannel fields, so whichever runs first can fill both
 * values. The constructor reads preferences and GameSDK, so the SDK's application must be set
 * before the first getInstance call.
 */
package com.game.mobile.info;

import android.os.Build;
import android.text.TextUtils;

import com.game.game.sdk.GameSDK;
import com.game.mobile.utils.AssetsUtil;
import com.game.mobile.utils.LogUtil;
import com.game.mobile.utils.sp.SpHelperUtil;

import java.util.zip.ZipFile;

import org.json.JSONObject;

public class GameInfo {
    private static GameInfo mInstance;
    /**
     * Starts as "" so that getSubChannel's empty check triggers the first lookup.
     */
    private String subChannel = "";
    private String channel;
    private String toutiaoChannel;
    private String channelContent;
    /**
     * Set after a file-based lookup finds no sub-channel, so repeated calls do not keep reading
     * the asset and the APK.
     */
    private boolean isSubChannelInit = false;
    private String packChannel;
    private String humeVersion;

    public GameInfo() {
        //初始化头条渠道信息
        initToutiaoChannelFromSp();
        //获取对应渠道包的信息
        packChannel = GameSDK.getInstance().getCurrChannel();
        LogUtil.i("cpchannel:"+packChannel);
    }

    public static GameInfo getInstance() {
        if (mInstance == null) {
            // Double-checked creation; the lock taken is the GameInfo class object.
            synchronized (GameInfo.class) {
                if (mInstance == null) {
                    mInstance = new GameInfo();
                }
            }
        }
        return mInstance;
    }

    private void initToutiaoChannelFromSp() {
        toutiaoChannel = SpHelperUtil.getInstance(GameSDK.getInstance().getApplication()).get("TOUTIAO_CHANNEL", "");
    }

    public String getChannel() {
        // Reading again picks up a preference written after this object was built.
        if (TextUtils.isEmpty(toutiaoChannel)) {
            //没取到头条渠道时，再从 sp 取一次
            initToutiaoChannelFromSp();
        }
        if (!TextUtils.isEmpty(toutiaoChannel) && !TextUtils.isEmpty(channel)) {
            // A preference channel overrides a cached value that starts with "parent", the same
            // fallback returned below, and the lookup runs again.
            if (channel.startsWith("parent")) {//有头条渠道且channel以parent开头时，将channel清空
                channel = null;
            }
        }
        if (TextUtils.isEmpty(channel)) {
            try {
                if (!TextUtils.isEmpty(toutiaoChannel)) {
                    // Example: "tt_42" gives "tt". With no "_", indexOf returns -1, substring
                    // throws, and the catch sets channel to "".
                    channel = toutiaoChannel.substring(0, toutiaoChannel.indexOf("_")).trim();
                    return channel;
                } else {
                    String channelName = AssetsUtil.getString(GameSDK.getInstance().getApplication(), "tfzAndouConfig.ini");
                    if (!TextUtils.isEmpty(channelName)) {
                        // Example: "abc/s1" gives channel "abc" and subChannel "s1"; only the
                        // channel part is trimmed.
                        channel = channelName.substring(0, channelName.indexOf("/")).trim();
                        subChannel = channelName.substring(channelName.indexOf("/") + 1, channelName.length());
                    } else {
                        // getChannelContent sets channel and subChannel itself from the APK
                        // comment; the raw text is only kept in channelContent.
                        channelContent = getChannelContent();
                    }
                }
            } catch (Throwable e) {
                channel = "";
            }
        }
        LogUtil.i("channel>>"+channel);
        // An empty result returns "parent" but leaves channel empty, so the next call searches
        // again.
        return TextUtils.isEmpty(channel) ? "parent" : channel;
    }

    public String getSubChannel() {
        if (TextUtils.isEmpty(subChannel)) {
            try {
                if (!TextUtils.isEmpty(toutiaoChannel)) {//有头条系渠道时优先取头条
                    // "tt_42" gives "42"; with no "_", indexOf+1 is 0 and the whole string is
                    // returned.
                    subChannel = toutiaoChannel.substring(toutiaoChannel.indexOf("_") + 1, toutiaoChannel.length());
                } else {//如果没有头条；再取自配
                    String channelName;
                    // This skips only the file sources; the preference branch above is still tried
                    // on every call.
                    if (isSubChannelInit) {//防止频繁触发 I/O
                        return subChannel;
                    }
                    channelName = AssetsUtil.getString(GameSDK.getInstance().getApplication(), "tfzAndouConfig.ini");
                    if (!TextUtils.isEmpty(channelName)) {
                        channel = channelName.substring(0, channelName.indexOf("/")).trim();
                        subChannel = channelName.substring(channelName.indexOf("/") + 1, channelName.length());
                    } else {
                        channelContent = getChannelContent();
                    }
                    if (TextUtils.isEmpty(subChannel)) {
                        isSubChannelInit = true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                subChannel = "";
            }
        }
        return subChannel == null ? "" : subChannel;
    }

    public String getChannelContent() {
        String content = "";
        long startTime = System.currentTimeMillis();
        try (ZipFile zFile = new ZipFile(GameSDK.getInstance().getApplication().getApplicationInfo().sourceDir)) {
            // The ZIP comment API exists only from API 19. On older versions content stays "",
            // JSONObject fails to parse it, and the catch leaves both fields as they were.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                content = zFile.getComment();
            }

            JSONObject jsonObject = new JSONObject(content);
            // optString returns "" for a missing key, so a comment without these keys clears
            // channel and subChannel.
            channel = jsonObject.optString("channel");
            subChannel = jsonObject.optString("sub_channel");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Logs how long opening the APK and parsing its comment took.
        LogUtil.d("getChannel1 time " + (System.currentTimeMillis() - startTime) + " content " + content);
        LogUtil.d("getChannel1 channel "+ channel + " subChannel: " + subChannel);
        return content;
    }

    // The Hume channel (shaped "channel_sub") stands in for the toutiao preference channel.
    public void setHume_channel(String humeChannel) {
        toutiaoChannel = humeChannel;
    }

    public void setHume_version(String humeVersion) {
        this.humeVersion = humeVersion;
    }

}
