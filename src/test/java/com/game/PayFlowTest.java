/*
 * Tests the pay flow started from the "game" script bridge on the host's WebView: either a
 * real-name popup or PayWebViewActivity opens. The pay page posts an encrypted order, which the
 * PostingWebView shadow keeps instead of loading. loadPayPage then plays the browser by sending
 * that post to the fake server and pulling the payment link from the reply, and follow feeds a
 * link to the page's WebViewClient. Pay results reach payResults through a proxy around the game's
 * callback installed by loggedIn. closePopup dismisses the static popup after each test so it does
 * not carry over.
 */
package com.game;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.game.game.sdk.GamePayParams;
import com.game.game.sdk.GameSDK;
import com.game.game.sdk.connect.GameSDKCallBack;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.info.UserExtraDataManager;
import com.game.mobile.service.PayResultWebSocketService;
import com.game.mobile.ui.GameUiRouter;
import com.game.mobile.ui.activity.pay.GameJSInterface;
import com.game.mobile.ui.activity.pay.PayWebViewActivity;
import com.game.mobile.ui.weight.pop.GameRealNamePop;
import com.game.mobile.utils.AESUtil;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.json.GsonUtil;
import com.game.swlsdk.H5TestMainActivity;
import com.game.swlsdk.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the shadow so every WebView in these tests records posts instead of loading them.
 */
@Config(shadows = PayFlowTest.PostingWebView.class)
public class PayFlowTest extends SdkTestBase {
    /** Keeps what the pay page posts; the page itself is played by the test. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the fields hold the last post from any WebView; each post overwrites the one
         * before.
         */
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String u, byte[] b) {
            url = u;
            body = b;
        }
    }

    /**
     * Lenient JSON with unquoted keys and single quotes, which the SDK parses both from the bridge
     * and through GsonUtil.
     */
    private static final String ORDER = "{price:6,productName:'60 gems',extension:'ext1',serverId:'s1',roleId:'r1',roleName:'Hero'}";
    private final List<Integer> payResults = new ArrayList<>();
    private H5TestMainActivity host;
    private GameJSInterface js;

    @After
    public void closePopup() {
        if (GameRealNamePop.gameRealNamePop != null) GameRealNamePop.gameRealNamePop.dismiss();
    }

    /** Logs a new player in, records the game's pay results and takes the page's script bridge. */
    private void loggedIn(String adult) {
        // Cleared first so a popup left by an earlier test is not mistaken for one shown here.
        GameRealNamePop.gameRealNamePop = null;
        host = registerPlayer("payer");
        sp().put("adult", adult);
        GameSDKCallBack game = GameSDK.getInstance().getCallBack();
        // The proxy notes each onPayResult code and then forwards every call to the original
        // callback with the same arguments.
        GameSDK.getInstance().setCallBack((GameSDKCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GameSDKCallBack.class}, (p, m, a) -> {
                    if (m.getName().equals("onPayResult")) payResults.add((Integer) a[0]);
                    return m.invoke(game, a);
                }));
        // The bridge object the host registered under the name "game", used to call pay and
        // submitExtraData as the page would.
        js = (GameJSInterface) shadowOf((WebView) host.findViewById(R.id.webview)).getJavascriptInterface("game");
    }

    private void assertPayPageFor(Intent intent) {
        assertEquals(PayWebViewActivity.class.getName(), intent.getComponent().getClassName());
        GamePayParams params = (GamePayParams) intent.getSerializableExtra("pay_params");
        assertEquals(6f, params.getPrice(), 0f);
        assertEquals("60 gems", params.getProductName());
    }

    private PayWebViewActivity openPayPage() {
        js.pay(ORDER);
        return startedActivity(host, PayWebViewActivity.class);
    }

    /** Plays the WebView: sends the posted order to the server, keeps its cookie, returns the page's link. */
    private String loadPayPage() throws Exception {
        // The body is sent unchanged to the posted URL; the Set-Cookie header is stored for that
        // URL, and the first href in the reply is the link returned.
        HttpURLConnection c = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(PostingWebView.body);
        String page = new String(c.getInputStream().readAllBytes(), UTF_8);
        CookieManager.getInstance().setCookie(PostingWebView.url, c.getHeaderField("Set-Cookie"));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        return link.group(1);
    }

    /** What the WebView does when the page follows a link. */
    private static boolean follow(PayWebViewActivity page, String link) {
        // The pay page's WebView is the first child of its content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // true means the client handled the link itself instead of letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    private String str(String name) {
        return host.getString(ResUtil.getStringId(host, name));
    }

    @Test
    public void payShowsRealNamePopupOnceUntilAdultIsKnown() {
        loggedIn("");
        // With adult unknown, pay shows the popup; a second pay keeps the same popup as the latest
        // window and still starts no activity.
        js.pay(ORDER);
        GameRealNamePop pop = GameRealNamePop.gameRealNamePop;
        assertTrue(pop.isShowing());
        js.pay(ORDER);
        assertSame(pop, shadowOf(host.getApplication()).getLatestPopupWindow());
        assertNull(shadowOf(host).getNextStartedActivity());
        pop.dismiss();

        // Even with adult known, is_show_realname_pop true shows a new popup.
        sp().put("adult", "1");
        sp().put("is_show_realname_pop", true);
        js.pay(ORDER);
        assertNotSame(pop, GameRealNamePop.gameRealNamePop);
        assertTrue(GameRealNamePop.gameRealNamePop.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
        GameRealNamePop.gameRealNamePop.dismiss();

        // With the flag off, both the bridge and the router open the pay page directly, and the
        // static popup stays null.
        sp().put("is_show_realname_pop", false);
        js.pay(ORDER);
        assertPayPageFor(shadowOf(host).getNextStartedActivity());
        GameUiRouter.getInstance().pay(GsonUtil.getInstance().toModel(ORDER, GamePayParams.class));
        assertPayPageFor(shadowOf(host).getNextStartedActivity());
        assertNull(GameRealNamePop.gameRealNamePop);
    }

    @Test
    public void payPagePostsTheEncryptedOrderAndServerOpensIt() throws Exception {
        loggedIn("1");
        openPayPage();
        // The last 16 characters of the post URL serve as the IV for decrypting the body into the
        // request JSON.
        String iv = PostingWebView.url.substring(PostingWebView.url.length() - 16);
        assertTrue(PostingWebView.url.startsWith(URLConstant.BASE_URL + "1"));
        JsonObject req = JsonParser.parseString(AESUtil.decrypt(new String(PostingWebView.body, UTF_8), iv)).getAsJsonObject();
        assertEquals("/pay", req.get("uri").getAsString());
        assertEquals("payer", req.get("name").getAsString());
        assertEquals(6f, req.get("price").getAsFloat(), 0f);
        assertEquals("s1", req.get("server_id").getAsString());
        assertEquals("Hero", req.get("role_name").getAsString());
        assertEquals("r1", req.get("role_id").getAsString());
        assertEquals("ext1", req.get("extension").getAsString());

        String link = loadPayPage();
        // The server created exactly one order, and the returned link carries its id.
        assertEquals(1, server.orders.size());
        String id = server.orders.keySet().iterator().next();
        assertEquals("60 gems", server.orders.get(id).productName);
        assertEquals("alipays://platformapi/startapp?order_id=" + id, link);
    }

    @Test
    public void paymentLinksLaunchTheAppAndCloseThePageOtherLinksStay() throws Exception {
        loggedIn("1");
        PayWebViewActivity page = openPayPage();
        String link = loadPayPage();
        // No pay app is installed, so a not-installed toast shows, yet the link is still launched
        // as an ACTION_VIEW intent.
        assertTrue(follow(page, link));
        assertEquals(str("game_str_you_have_not_installed_alipay"), ShadowToast.getTextOfLatestToast());
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(link, app.getDataString());
        assertEquals(server.orders.keySet().iterator().next(), sp().get("order_id", ""));
        List<String> services = new ArrayList<>();
        // Drains every started service, since more than one may have been started along the way.
        for (Intent i; (i = shadowOf(host.getApplication()).getNextStartedService()) != null; )
            services.add(i.getComponent().getClassName());
        assertTrue(services.toString(), services.contains(PayResultWebSocketService.class.getName()));
        assertTrue(page.isFinishing());
        // One result, code 48, reported when the page hands off to the pay app.
        assertEquals(List.of(48), payResults);

        page = openPayPage();
        // The second scheme behaves the same way with its own toast and adds a second 48.
        assertTrue(follow(page, "weixin://wap/pay?prepayid=1"));
        assertEquals(str("game_str_you_have_not_installed_weChat"), ShadowToast.getTextOfLatestToast());
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());
        assertEquals(List.of(48, 48), payResults);

        page = openPayPage();
        // An ordinary https link returns false, so the WebView loads it: no activity starts, the
        // page stays and no result is added.
        assertFalse(follow(page, "https://pay.example.com/cashier"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        assertEquals(2, payResults.size());
    }

    @Test
    public void installedPayAppGetsNoToast() throws Exception {
        loggedIn("1");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // With a package of this name installed, following the link shows no toast but still
        // finishes the page.
        shadowOf(host.getPackageManager()).installPackage(alipay);
        PayWebViewActivity page = openPayPage();
        int toasts = ShadowToast.shownToastCount();
        assertTrue(follow(page, loadPayPage()));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backOnPayPageReportsCancel() {
        loggedIn("1");
        PayWebViewActivity page = openPayPage();
        page.onBackPressed();
        // Back on the pay page reports code 33 once and closes the page.
        assertEquals(List.of(33), payResults);
        assertTrue(page.isFinishing());
    }

    @Test
    public void paidOrderIsReportedToThePlugin() throws Exception {
        loggedIn("1");
        assertTrue(follow(openPayPage(), loadPayPage()));
        // Marks the order the app saved under order_id as paid, then starts the result service
        // directly.
        server.orders.get(sp().get("order_id", "")).paid = true;
        int events = AppLog.getEvents().size();
        Robolectric.buildService(PayResultWebSocketService.class).create().startCommand(0, 1);
        // Waits for two new events: purchase, whose currency_amount 6 comes from the order price
        // 6, then recharge.
        waitUntil(() -> AppLog.getEvents().size() >= events + 2);
        List<String> reported = AppLog.getEvents().subList(events, events + 2);
        assertTrue(reported.toString(), reported.get(0).startsWith("purchase ") && reported.get(0).contains("\"currency_amount\":6"));
        assertTrue(reported.toString(), reported.get(1).startsWith("recharge "));
    }

    @Test
    public void submitExtraDataSavesRoleAndEntersGame() {
        loggedIn("1");
        // Stores the role exactly as given and marks the player as in game.
        js.submitExtraData("{roleId:'r9',roleName:'Mage',serverId:'s2'}");
        assertEquals("{\"roleId\":\"r9\",\"roleName\":\"Mage\",\"serverId\":\"s2\"}",
                GsonUtil.getInstance().toJson(UserExtraDataManager.getInstance().getGameUserExtraData()));
        assertTrue(GameSDK.getInstance().isEnterGame());
    }
}
