/*
 * Tests HttpApi and HttpUtils against the test base's server and a local JDK HttpServer. The local
 * server's paths force odd answers: a bare number, a 500 carrying a URL-encoded Exception header,
 * and a reply that never comes. The tests check decrypted answers, callbacks with their model or
 * text, cookies sent back, per-instance counting of consecutive failures with a toast on the
 * fourth, and how timeouts map to states. Asynchronous posts are awaited by polling Rec.
 */
package com.game;

import android.app.Activity;

import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.http.HttpUtils;
import com.game.mobile.http.IHttpCallBack;
import com.game.mobile.http.Processor.HttpCallResult;
import com.game.mobile.http.Processor.HttpUrlConnectProcessor;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.http.asyn.IdoInBackground;
import com.game.mobile.http.net.HttpApi;
import com.game.mobile.model.CommonBean;
import com.game.mobile.model.LoginBean;
import com.game.mobile.utils.ToolUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpLayerTest extends SdkTestBase {
    /**
     * The .invalid domain is reserved and never resolves, so every request to it fails. CONTACT is
     * the text such failures return.
     */
    private static final String NOHOST = "http://nohost.invalid/", CONTACT = "服务器异常，请联系客服";
    /**
     * Holds /slow handlers until teardown. Counting the latch down there frees their threads
     * before the server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Records the Cookie header of each request in arrival order, or "null" when it is absent. It
     * is copy-on-write because handler threads add to it while the test reads it.
     */
    private final List<String> cookies = new CopyOnWriteArrayList<>();
    /**
     * Unique per run, so a cookie kept from an earlier test can't match.
     */
    private final String cookie = "t8k=" + System.nanoTime();
    private HttpServer local;
    private String localUrl;

    /** Paths: /num.. answers 200 "1001", /err.. 500 with an Exception header, /slow.. never; all set a cookie. */
    @Before
    public void startLocal() throws Exception {
        HttpUtils.getInstance();
        // Port 0 picks a free port. The cached pool lets a blocked /slow handler run alongside
        // other requests.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.setExecutor(Executors.newCachedThreadPool());
        local.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            cookies.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            ex.getRequestBody().readAllBytes();
            if (p.startsWith("/slow")) {
                try {
                    // Waits for teardown or 30 seconds, then closes without sending headers, so
                    // the client can only time out.
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                ex.close();
                return;
            }
            boolean err = p.startsWith("/err");
            if (err) ex.getResponseHeaders().add("Exception", URLEncoder.encode("服务 错误", "utf-8"));
            ex.getResponseHeaders().add("Set-Cookie", cookie);
            // A length of -1 sends no body; 4 is the length of "1001".
            ex.sendResponseHeaders(err ? 500 : 200, err ? -1 : 4);
            if (!err) ex.getResponseBody().write("1001".getBytes());
            ex.close();
        });
        local.start();
        localUrl = "http://127.0.0.1:" + local.getAddress().getPort() + "/";
    }

    @After
    public void stopLocal() {
        release.countDown();
        local.stop(0);
    }

    static class Rec implements IHttpCallBack {
        /**
         * how is volatile and is written after bean, so a thread that sees how set also sees bean.
         */
        volatile String how;
        Object bean;

        public <T> void onSuccess(String url, T bean) {
            this.bean = bean;
            how = "ok " + url;
        }

        public <T> void onFailed(String url, T bean) {
            this.bean = bean;
            how = "fail " + url;
        }
    }

    private static Rec post(String url, String data, Class<?> type) {
        Rec r = new Rec();
        HttpUtils.getInstance().post(url, data, r, type);
        waitUntil(() -> r.how != null);
        return r;
    }

    private static Rec post(IdoInBackground job, Class<?> type) {
        Rec r = new Rec();
        HttpUtils.getInstance().post(job, r, type);
        waitUntil(() -> r.how != null);
        return r;
    }

    /**
     * The response body serves as the assertion message, and is then parsed as JSON.
     */
    private static JSONObject ok(HttpCallResult r) throws Exception {
        assertEquals(r.getResult(), 200, r.getState());
        return new JSONObject(r.getResult());
    }

    private static void check(HttpCallResult r, int state, String text) {
        assertEquals(state, r.getState());
        assertEquals(text, r.getResult());
    }

    @Test
    public void httpApiReturnsTheServersDecryptedAnswers() throws Exception {
        HttpApi api = new HttpApi();
        JSONObject reg = ok(api.register("t8user", "pw1"));
        assertEquals(0, reg.getInt("status"));
        // The returned uid matches the one the test server stored for the new user.
        assertEquals(server.users.get("t8user").uid, reg.getJSONObject("user").getString("uid"));
        assertEquals("登录成功", ok(api.login("t8user", "pw1")).getString("msg"));
        assertEquals("账号或密码错误", ok(api.login("t8user", "bad")).getString("msg"));
        assertEquals("订单未支付", ok(api.payResult()).getString("msg"));
        assertEquals("验证码已发送", ok(api.getPhoneCode("13800000000")).getString("msg"));
        assertEquals(0, ok(api.geticon()).getInt("status"));
        assertEquals(0, ok(api.putError("e", "boom")).getInt("status"));
        JSONObject config = ok(api.request(URLConstant.BASE_URL, ReqMsgUtil.getInstance().sdkConfig()));
        assertEquals(URLConstant.BASE_URL + "h5/index.html#gm", config.getJSONObject("data").getString("gm_url"));
    }

    @Test
    public void postsCallBackWithTheModelOrTheText() {
        Rec reg = post(() -> new HttpApi().register("t8post", "pw"), CommonBean.class);
        // The callback URL names the request kind, /register, not the address posted to.
        assertEquals("ok /register", reg.how);
        assertEquals("注册成功", ((CommonBean) reg.bean).getMsg());
        Rec login = post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().login("t8post", "pw"), LoginBean.class);
        assertEquals("ok /login", login.how);
        assertEquals(server.users.get("t8post").uid, ((LoginBean) login.bean).getUser().getUid());
        Rec text = post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().geticon(), null);
        assertEquals("ok /icon", text.how);
        assertTrue(((String) text.bean).contains("\"status\":0"));
        // A bare "1001" body counts as a failure, with the raw text as the bean. The callback
        // still says /icon, though the request went to /num.
        Rec num = post(localUrl + "num", ReqMsgUtil.getInstance().geticon(), null);
        assertEquals("fail /icon", num.how);
        assertEquals("1001", num.bean);
        // A 500 reply fails, with the URL-decoded Exception header as the bean.
        Rec err = post(() -> new HttpApi().request(localUrl + "err", ReqMsgUtil.getInstance().geticon()), CommonBean.class);
        assertEquals("fail /icon", err.how);
        assertEquals("服务 错误", err.bean);
    }

    @Test
    public void bareNumberErrorHeaderAndCookiesSentBack() {
        HttpApi api = new HttpApi();
        check(api.request(localUrl + "num", ReqMsgUtil.getInstance().geticon()), 0, "1001");
        check(api.request(localUrl + "err", ReqMsgUtil.getInstance().geticon()), 500, "服务 错误");
        // The first request carried no cookie; the second sent back the one the first reply set.
        assertFalse(cookies.get(0).contains(cookie));
        assertTrue(cookies.get(1), cookies.get(1).contains(cookie));
        String iv = ToolUtil.getHttpIv();
        // The GET path with a caller-supplied iv gives the same result.
        check(api.HttpURLConnontionRequest(localUrl + "num", ReqMsgUtil.getInstance().geticon(), HttpUrlConnectProcessor.GET, iv), 0, "1001");
    }

    @Test
    public void unknownHostCountsFailuresPerInstanceAndA200Resets() {
        HttpApi api = new HttpApi();
        String icon = ReqMsgUtil.getInstance().geticon();
        // On one instance, three unknown-host failures give -1 and the fourth gives -2. A new
        // instance starts again at -1.
        for (int i = 1; i <= 4; i++) check(api.request(NOHOST, icon), i > 3 ? -2 : -1, CONTACT);
        check(new HttpApi().request(NOHOST, icon), -1, CONTACT);
        // A 200 answer resets the count, so the next failure gives -1.
        assertEquals(200, api.request(URLConstant.BASE_URL, icon).getState());
        check(api.request(NOHOST, icon), -1, CONTACT);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Activity before = GameSDK.getInstance().getContext();
        GameSDK.getInstance().setContext(game);
        try {
            HttpApi shared = new HttpApi();
            // Through post, with the game activity as context, the first three failures show no
            // toast. The fourth fails with CONTACT as the bean and also shows it as a toast.
            for (int i = 1; i <= 3; i++) assertEquals("fail /icon", post(() -> shared.request(NOHOST, icon), null).how);
            assertEquals(0, ShadowToast.shownToastCount());
            Rec fourth = post(() -> shared.request(NOHOST, icon), CommonBean.class);
            assertEquals("fail /icon", fourth.how);
            assertEquals(CONTACT, fourth.bean);
            assertEquals(CONTACT, ShadowToast.getTextOfLatestToast());
        } finally {
            GameSDK.getInstance().setContext(before);
        }
    }

    @Test
    public void timeoutGivesMinusOneOrTwoOnLoginAndConfigElse408() throws Exception {
        HttpApi worn = new HttpApi();
        // Three prior failures mean its next failure is the fourth.
        for (int i = 0; i < 3; i++) worn.request(NOHOST, "{}");
        String slow = localUrl + "slow";
        // Three threads let all three slow requests wait at once, so the test waits only about one
        // timeout.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        try {
            Future<HttpCallResult> login = pool.submit(() -> new HttpApi().request(slow, ReqMsgUtil.getInstance().login("a", "b")));
            Future<HttpCallResult> config = pool.submit(() -> worn.request(slow, ReqMsgUtil.getInstance().sdkConfig()));
            Future<HttpCallResult> icon = pool.submit(() -> new HttpApi().request(slow, ReqMsgUtil.getInstance().geticon()));
            // A timed-out login on a fresh instance gives -1, and the config request on the worn
            // instance gives -2, as other failures would. Any other request times out as 408 with
            // the network message.
            check(login.get(30, TimeUnit.SECONDS), -1, CONTACT);
            check(config.get(30, TimeUnit.SECONDS), -2, CONTACT);
            check(icon.get(30, TimeUnit.SECONDS), 408, "网络连接失败，请检查网络后重试");
        } finally {
            // Interrupts whatever is still running if an assertion fails.
            pool.shutdownNow();
        }
    }
}
