/*
 * Tests how ADCenter dispatches to an ad plugin (ToutiaoProxy or the galbera ToutiaoProxy), what
 * reaches AppLog and the fake server, how GameInfo resolves the channel, and how the user stores
 * share records. Tests change static fields through reflection, so saveStatics and restoreStatics
 * bracket each test to keep those fields from leaking into the next one. queueing(true) puts
 * ToutiaoProxy into the mode where lifecycle calls are cached until init completes, which
 * replayed() detects from the log. Events are read back from AppLog as "name json" strings through
 * events().
 */
package com.game;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.game.component.toutiao.ToutiaoProxy;
import com.game.game.sdk.GameApplication;
import com.game.game.sdk.GameSDK;
import com.game.game.sdk.GameUserExtraData;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.info.GameInfo;
import com.game.mobile.info.UserExtraDataManager;
import com.game.mobile.info.UserExtraDataStore;
import com.game.mobile.info.UserInfoManager;
import com.game.mobile.info.UserInfoStore;
import com.game.mobile.model.LoginBean;
import com.game.mobile.thirdSDK.ADCenter;
import com.game.mobile.utils.json.GsonUtil;
import com.game.swlsdk.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

public class PluginTest extends SdkTestBase {
    private static final String TT = ToutiaoProxy.class.getName();
    /**
     * The static values of isFisrt and impAD before the test, put back by restoreStatics.
     */
    private Object first, plugin;

    @Before
    public void saveStatics() {
        first = getStaticField(ToutiaoProxy.class, "isFisrt");
        plugin = getStaticField(ADCenter.class, "impAD");
        AppLog.getEvents().clear();
        AppLog.setUserUniqueID(null);
        // GameInfo is reset so each test resolves its channel afresh.
        setStaticField(GameInfo.class, "mInstance", null);
    }

    @After
    public void restoreStatics() {
        // Clears the property that two tests set, so it does not change channel results elsewhere.
        System.clearProperty("hume.channel");
        queueing(first);
        setStaticField(ADCenter.class, "impAD", plugin);
        setStaticField(GameInfo.class, "mInstance", null);
    }

    private static void queueing(Object on) {
        // Also empties caches, so queued calls left by an earlier test are not replayed in this
        // one.
        setStaticField(ToutiaoProxy.class, "isFisrt", on);
        ((List<?>) getStaticField(ToutiaoProxy.class, "caches")).clear();
    }

    private static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (String e : AppLog.getEvents()) {
            // Strips the "name " prefix, for example "purchase " is 9 characters, and parses the
            // rest as JSON.
            if (e.startsWith(name + " ")) r.add(new JSONObject(e.substring(name.length() + 1)));
        }
        return r;
    }

    private static boolean replayed() {
        // True once the proxy has logged that it replayed its cached onResume.
        return ShadowLog.getLogsForTag("GameSDK").stream().anyMatch(l -> l.msg.equals("TeaAgent: runCache onResume "));
    }

    @Test
    public void toutiaoPluginReplaysLifecycleAfterInitAndReportsAccountAndPay() throws Exception {
        queueing(true);
        registerPlayer("ann");
        // A full registration with queueing on gives the configured app id and the channel
        // "parent", used when no channel is stored.
        assertEquals("100001", AppLog.getConfig().getAppId());
        assertEquals("parent", AppLog.getConfig().getChannel());
        assertTrue(replayed());
        String uid = server.users.get("ann").uid;
        assertEquals(uid, AppLog.getUserUniqueID());
        ADCenter.onRegister(uid, "register", true);
        assertEquals(1, events("register").size());
        ADCenter.onPay("o1", 30.9f, true, true);
        // The price 30.9 is reported as the integer 30.
        assertEquals(30, events("purchase").get(0).getInt("currency_amount"));
        ADCenter.setRechargeNum("1");
        ADCenter.setRechargeNum("1");
        List<JSONObject> r = events("recharge");
        // The first recharge carries rechargePeople "1"; the second carries only rechargeNum.
        assertEquals("1", r.get(0).getString("rechargePeople"));
        assertEquals("{\"rechargeNum\":\"1\"}", r.get(1).toString());
    }

    @Test
    public void toutiaoWaitsForChannelCallbackAndReportsRepeatPayOnlyAfterInit() throws Exception {
        queueing(true);
        setStaticField(ADCenter.class, "impAD", null);
        ADCenter.initPlugin(TT);
        // Without channel_callback, initComplete keeps the existing config and builds no new one.
        InitConfig before = AppLog.getConfig();
        ADCenter.onResume();
        ADCenter.initComplete();
        assertSame(before, AppLog.getConfig());
        for (int i = 0; i < 5; i++) {
            ADCenter.onPause();
            ADCenter.onResume();
        }
        // After five pause/resume pairs the cache holds 2 entries, not 10.
        assertEquals(2, ((List<?>) getStaticField(ToutiaoProxy.class, "caches")).size());
        sp().put("uid", "42");
        ADCenter.onPay("o1", 6f, true, true);
        ADCenter.onPay("o2", 6f, true, true);
        sp().put("uid", "43");
        ADCenter.onPay("o3", 6f, true, true);
        // Only two of the three purchases before init are reported.
        assertEquals(2, events("purchase").size());
        ADCenter.onRegister("43", "register", true);
        ADCenter.onLogin("{\"user\":{\"uid\":\"43\"}}");
        ADCenter.setRechargeNum("1");
        // Register, login and recharge add nothing before init, so the two purchases are still the
        // only events and no user id is set.
        assertEquals(2, AppLog.getEvents().size());
        assertNull(AppLog.getUserUniqueID());
        // With channel_callback stored, initComplete builds a new config and replays the cached
        // calls.
        sp().put("channel_callback", true);
        ADCenter.initComplete();
        assertNotSame(before, AppLog.getConfig());
        assertTrue(replayed());
        ADCenter.onPay("o4", 6f, true, true);
        assertEquals(3, events("purchase").size());
        AppLog.setUserUniqueID("x");
        // An empty login string clears the user id that was set.
        ADCenter.onLogin("");
        assertNull(AppLog.getUserUniqueID());
    }

    @Test
    public void adCenterWithoutPluginIgnoresCallsAndKeepsTheFirstPlugin() {
        setStaticField(ADCenter.class, "impAD", null);
        // An unknown class leaves impAD null, and every ADCenter call below is then a no-op.
        ADCenter.initPlugin("com.game.NoSuchPlugin");
        assertNull(getStaticField(ADCenter.class, "impAD"));
        sp().put("channel_callback", true);
        ADCenter.onAppAttachCreate(GameSDK.getInstance().getApplication(), new HashMap<>());
        ADCenter.onCreate();
        ADCenter.onResume();
        ADCenter.initComplete();
        ADCenter.onRegister("1", "register", true);
        ADCenter.onLogin("{\"user\":{\"uid\":\"1\"}}");
        ADCenter.onPay("o", 9f, true, true);
        ADCenter.setRechargeNum("1");
        ADCenter.common("k", "v");
        ADCenter.onPause();
        ADCenter.onStop();
        ADCenter.onDestroy();
        assertTrue(AppLog.getEvents().isEmpty());
        assertNull(AppLog.getUserUniqueID());
        // The first plugin that loads is kept; a later initPlugin with another plugin class leaves
        // it in place.
        ADCenter.initPlugin(TT);
        Object built = getStaticField(ADCenter.class, "impAD");
        assertTrue(built instanceof ToutiaoProxy);
        ADCenter.initPlugin(com.galbera.component.toutiao.ToutiaoProxy.class.getName());
        assertSame(built, getStaticField(ADCenter.class, "impAD"));
    }

    @Test
    public void galberaPluginReportsThroughADCenterOnlyWithAppId() throws Exception {
        // The property "tt_42" makes GameInfo report the channel "tt".
        System.setProperty("hume.channel", "tt_42");
        GsonUtil g = GsonUtil.getInstance();
        String login = g.toJson(g.toModel("{\"user\":{\"uid\":\"u9\"}}", LoginBean.class));
        setStaticField(ADCenter.class, "impAD", null);
        ADCenter.initPlugin(com.galbera.component.toutiao.ToutiaoProxy.class.getName());
        ADCenter.onCreate();
        assertEquals("tt", GameInfo.getInstance().getChannel());
        Bundle params = GameSDK.getInstance().getSDKParams();
        String appId = params.getString("GAME_TOUTIAO_APPID");
        // Without the app id, initComplete reports nothing; the id is put back in finally because
        // the Bundle is shared by later tests.
        params.remove("GAME_TOUTIAO_APPID");
        try {
            ADCenter.initComplete();
        } finally {
            params.putString("GAME_TOUTIAO_APPID", appId);
        }
        ADCenter.onRegister("u9", "phone", true);
        ADCenter.onLogin(login);
        ADCenter.onPay("A0", 1f, true, true);
        assertTrue(AppLog.getEvents().isEmpty());
        assertNull(AppLog.getUserUniqueID());
        // Once the app id is back, init builds the config and the calls below are reported in
        // order: register, purchase, onResume, onPause.
        ADCenter.initComplete();
        assertEquals("100001", AppLog.getConfig().getAppId());
        assertEquals("tt", AppLog.getConfig().getChannel());
        ADCenter.onRegister("u9", "phone", true);
        ADCenter.onLogin(login);
        ADCenter.onPay("A1", 6.5f, true, true);
        ADCenter.onResume();
        ADCenter.onPause();
        assertEquals("u9", AppLog.getUserUniqueID());
        assertEquals(1, events("register").size());
        // The price 6.5 is reported to AppLog as 6, while the server report below keeps "6.5".
        assertEquals(6, events("purchase").get(0).getInt("currency_amount"));
        assertTrue(AppLog.getEvents().get(2).startsWith("onResume") && AppLog.getEvents().get(3).startsWith("onPause"));
        // Reports reach the server asynchronously; the four types are sorted because their arrival
        // order is not fixed, and type "4" carries the order id and amount.
        waitUntil(() -> server.reports.size() >= 4);
        List<String> types = new ArrayList<>();
        for (Map<String, String> rep : server.reports) {
            types.add(rep.get("type"));
            if ("4".equals(rep.get("type"))) assertEquals("A1 6.5", rep.get("order_id") + " " + rep.get("amount"));
        }
        types.sort(null);
        assertEquals(asList("1", "2", "3", "4"), types);
    }

    @Test
    public void appStartStoresHumeChannelThatRequestsCarry() throws Exception {
        System.setProperty("hume.channel", "tt_42");
        Application app = GameSDK.getInstance().getApplication();
        try {
            BaseApplication started = new BaseApplication();
            // attachBaseContext is protected on GameApplication, so it is called through
            // reflection before onCreate, as an app start would.
            callInstanceMethod(GameApplication.class, started, "attachBaseContext", from(Context.class, app.getBaseContext()));
            started.onCreate();
        } finally {
            // Starting the app replaces the SDK's application, so the original is put back even if
            // the start fails.
            GameSDK.getInstance().setApplication(app);
        }
        assertEquals("tt_42", sp().get("TOUTIAO_CHANNEL", ""));
        JSONObject req = new JSONObject(ReqMsgUtil.getInstance().login("a", "b"));
        // The stored "tt_42" is split into channel "tt" and sub channel "42".
        assertEquals("tt 42", req.getString("channel") + " " + req.getString("sub_channel"));
    }

    private static String channels() {
        GameInfo info = GameInfo.getInstance();
        return info.getChannel() + "/" + info.getSubChannel();
    }

    @Test
    public void gameInfoTakesChannelFromPreferenceThenApkCommentElseParent() throws Exception {
        // No stored channel gives "parent" with an empty sub channel; "tt_42" splits at the
        // underscore; "tt" without one gives "parent/tt".
        assertEquals("parent/", channels());
        sp().put("TOUTIAO_CHANNEL", "tt_42");
        assertEquals("tt/42", channels());
        setStaticField(GameInfo.class, "mInstance", null);
        sp().put("TOUTIAO_CHANNEL", "tt");
        assertEquals("parent/tt", channels());
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        // Writes a one-entry zip whose archive comment holds the channel JSON, and points
        // sourceDir at it below.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("a"));
            z.setComment("{\"channel\":\"apk\",\"sub_channel\":\"7\"}");
        }
        ApplicationInfo info = GameSDK.getInstance().getApplication().getApplicationInfo();
        String src = info.sourceDir;
        info.sourceDir = apk.getPath();
        // With the preference empty, the channel comes from the package file's comment; sourceDir
        // is restored in finally.
        sp().put("TOUTIAO_CHANNEL", "");
        setStaticField(GameInfo.class, "mInstance", null);
        try {
            assertEquals("apk/7", channels());
        } finally {
            info.sourceDir = src;
        }
    }

    @Test
    public void userStoresShareOneRecordEachAndReadNullWhenEmpty() {
        // Each store reads null while nothing has been saved.
        assertNull(UserInfoManager.getInstance().getUserBean());
        assertNull(UserInfoStore.getInstance().getUserBean());
        assertNull(UserExtraDataManager.getInstance().getGameUserExtraData());
        assertNull(UserExtraDataStore.getInstance().getGameUserExtraData());
        LoginBean.UserBean u = new LoginBean.UserBean();
        u.setAdult("1");
        // A record saved through one store is read back through its partner, in both directions,
        // so each pair holds one shared record.
        UserInfoStore.getInstance().saveUserBean(u);
        assertEquals("1", UserInfoManager.getInstance().getUserBean().getAdult());
        u.setAdult("0");
        UserInfoManager.getInstance().saveLoginBean(u);
        assertEquals("0", UserInfoStore.getInstance().getUserBean().getAdult());
        GsonUtil g = GsonUtil.getInstance();
        String role = "{\"roleId\":\"r1\",\"roleName\":\"n\",\"serverId\":\"s1\"}";
        UserExtraDataManager.getInstance().saveUserExtraData(g.toModel(role, GameUserExtraData.class));
        // The role round-trips through the stores with its JSON unchanged.
        assertEquals(role, g.toJson(UserExtraDataStore.getInstance().getGameUserExtraData()));
        String role2 = role.replace("r1", "r2");
        UserExtraDataStore.getInstance().saveUserExtraData(g.toModel(role2, GameUserExtraData.class));
        assertEquals(role2, g.toJson(UserExtraDataManager.getInstance().getGameUserExtraData()));
    }
}
