/*
 * Drives the SDK's login screens end to end under Robolectric, against the fake GameServer and the
 * preference helper sp() taken from SdkTestBase. It covers the consent notice, register and login,
 * permission prompts, logout and the exit confirm. Each test starts the demo host with launchHost,
 * either without stored consent (the notice sits under fragment tag "a") or through agreedStart,
 * which stores consent and waits for the host to open LoginActivity. Login state is spread over
 * preferences, GameSDK, UserInfoManager, AppLog, the bound service connection and the floating
 * window, so logIn and logOut check all of them together. The fields host, token and exited are
 * per-test state, filled by launches and by the callback that game() builds.
 */
package com.game;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.game.sdk.GameSDK;
import com.game.game.sdk.connect.GameSDKCallBack;
import com.game.game.sdk.verify.GameToken;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.info.UserInfoManager;
import com.game.mobile.ui.GameSDKUI;
import com.game.mobile.ui.GameUiRouter;
import com.game.mobile.ui.activity.login.LoginActivity;
import com.game.mobile.ui.activity.login.PrivacyPolicyDialog;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.helper.PermissionHelper;
import com.game.mobile.utils.permission.XPermissionUtils;
import com.game.server.GameServer;
import com.game.swlsdk.H5TestMainActivity;
import com.game.swlsdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginFlowTest extends SdkTestBase {
    /**
     * The one permission the login screen requests when it starts; also the expected
     * requestedPermissions in the checks below.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    private H5TestMainActivity host;
    private GameToken token;
    /**
     * Set only by the onExit of the callback built in game(), so it shows whether the exit button
     * reached the game.
     */
    private boolean exited;

    @Test
    public void noticeShowsLinksAndRefusingEndsTheActivity() {
        host = launchHost();
        // checkNotice has already refused once and kept the notice with "我再想想", so clicking
        // left_tv here opens the refusal confirm a second time.
        DialogFragment notice = checkNotice();
        click(notice.getView(), "left_tv");
        // Confirming the refusal finishes the host, stores no consent and starts no login
        // activity.
        confirm(BUTTON_NEGATIVE, "我要取消");
        assertTrue(host.isFinishing());
        assertFalse(sp().get("agree_protocol", false));
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void storedAgreementSkipsTheNotice() {
        agreedStart();
        // With consent stored, the notice fragment is never added under tag "a".
        assertNull(host.getFragmentManager().findFragmentByTag("a"));
    }

    @Test
    public void privacyPolicyDialogAnswersLikeTheNotice() {
        agreedStart();
        boolean[] agreed = {false};
        // Building the dialog is enough to show the same notice on the host; idle() runs the
        // pending fragment transaction so checkNotice can find it.
        new PrivacyPolicyDialog(host, () -> agreed[0] = true);
        idle();
        DialogFragment notice = checkNotice();
        // right_tv accepts: it runs the callback passed in and removes the fragment.
        click(notice.getView(), "right_tv");
        assertTrue(agreed[0]);
        assertFalse(notice.isAdded());
    }

    @Test
    public void registerThenLogInReachesGameServerAndPlugin() {
        // The event list is cleared first so the register check below only sees events from this
        // test.
        AppLog.getEvents().clear();
        LoginActivity login = agreedStart();
        // Wraps the demo's callback so the login token is captured while the demo still handles
        // every result.
        GameSDK.getInstance().setCallBack(game(GameSDK.getInstance().getCallBack()));
        logIn(login, "amy", "pw1", "register_btn");
        assertTrue(AppLog.getEvents().stream().anyMatch(e -> e.startsWith("register")));
        GameServer.User amy = server.users.get("amy");
        // The server marks amy adult only after registration, so the "1" seen in preferences after
        // the second login must come from that login's response.
        amy.adult = "1";
        // Logging out reopens LoginActivity from the host, which startedActivity picks up for the
        // second login.
        GameSDKUI.getInstance().logout();
        logIn(startedActivity(host, LoginActivity.class), "amy", "pw1", "login_btn");
        assertEquals("1", sp().get("adult", ""));
        assertTrue(token.isSuc());
        assertEquals(amy.uid, token.getUid());
        assertEquals(amy.token, token.getToken());
    }

    @Test
    public void emptyFieldsAndWrongPasswordLogNobodyIn() {
        LoginActivity login = agreedStart();
        // A name of one space is rejected like an empty one; the final server.users size of 1
        // shows no registration went through.
        submit(login, " ", "pw1", "register_btn");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "amy", "", "login_btn");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // The user is put straight into the fake server so that the wrong password reaches the
        // server instead of failing a local check.
        GameServer.User amy = new GameServer.User();
        amy.name = "amy";
        amy.pwd = "pw1";
        amy.uid = "7";
        server.users.put("amy", amy);
        submit(login, "amy", "pw2", "login_btn");
        // The server's error arrives asynchronously, so the test waits for the toast instead of
        // checking it at once.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Three toasts: the two empty-field errors and the server's wrong-password error.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(1, server.users.size());
        assertFalse(login.isFinishing());
        assertFalse(GameSDK.getInstance().isLogin());
        assertEquals("", sp().get("uid", ""));
        assertFalse(floatShown());
    }

    @Test
    public void permissionsAreAskedAtMostOnceADayAndAnswerAsTheyStand() {
        LoginActivity first = agreedStart();
        // The first start of the login screen requests the phone permission.
        assertArrayEquals(PHONE, shadowOf(first).getLastRequestedPermission().requestedPermissions);
        GameSDKUI.getInstance().login();
        // A second login screen opened the same day requests nothing.
        LoginActivity second = startedActivity(host, LoginActivity.class);
        assertNull(shadowOf(second).getLastRequestedPermission());
        Said said = new Said();
        PermissionHelper.requestPermissions(second, 7, PHONE, said);
        assertNull(shadowOf(second).getLastRequestedPermission());
        // Puts a past day stamp under key_permission_time, so the next request goes through again,
        // here with request code 7.
        sp().put("key_permission_time", "20000101");
        PermissionHelper.requestPermissions(second, 7, PHONE, said);
        assertEquals(7, shadowOf(second).getLastRequestedPermission().requestCode);
        sp().put("key_permission_time", "20000101");
        GameUiRouter.getInstance().showLogin();
        assertArrayEquals(PHONE, shadowOf(startedActivity(host, LoginActivity.class)).getLastRequestedPermission().requestedPermissions);
        // later that day nothing is asked, and the answer follows the permissions as they stand
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        // Later that day nothing is requested; with the permission now granted, said records
        // "granted".
        PermissionHelper.requestPermissions(second, 7, PHONE, said);
        // a denial that may be asked again is no "always denied", whatever the granted ones say
        String[] both = {PHONE[0], Manifest.permission.CAMERA};
        // The camera denial may be asked again, so it is reported with always false even though
        // the phone permission was granted.
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(both[1], true);
        PermissionHelper.onRequestPermissionsResult(second, 7, both, new int[]{0, -1});
        GameSDKUI.getInstance().login();
        LoginActivity fourth = startedActivity(host, LoginActivity.class);
        sp().put("key_permission_time", "20000101");
        // The same mixed answer through XPermissionUtils, delivered by the activity's own
        // onRequestPermissionsResult, gives the same denial.
        XPermissionUtils.requestPermissions(fourth, 9, both, said);
        fourth.onRequestPermissionsResult(9, both, new int[]{0, -1});
        // Entries in call order: the same-day request while the phone permission was still
        // ungranted answers at once as denied with true; the request after the reset adds nothing;
        // the granted request adds "granted"; each of the two mixed results adds "CAMERA false".
        assertEquals(asList(PHONE[0] + " true", "granted", both[1] + " false", both[1] + " false"), said);
    }

    /** Records what a permission request answers, through either helper. */
    static class Said extends ArrayList<String> implements PermissionHelper.PermissionCallback, XPermissionUtils.OnPermissionListener {
        /**
         * Each callback appends one string, so the list order is the order in which answers came.
         */
        public void onPermissionGranted() {
            add("granted");
        }

        public void onPermissionDenied(String[] denied, boolean always) {
            // Denied names are joined with commas and followed by the always flag, for example
            // "android.permission.CAMERA false".
            add(String.join(",", denied) + " " + always);
        }
    }

    @Test
    public void logoutEndsTheSessionAndAnotherAccountLogsIn() {
        // Two accounts go through both logout entry points; the final startedActivity asserts that
        // the login screen reopens after the second logout.
        logIn(agreedStart(), "amy", "pw1", "register_btn");
        logOut(() -> GameUiRouter.getInstance().logout());
        logIn(startedActivity(host, LoginActivity.class), "ben", "pw2", "register_btn");
        logOut(() -> GameSDKUI.getInstance().logout());
        startedActivity(host, LoginActivity.class);
    }

    @Test
    public void backOpensTheExitConfirmWhoseExitButtonReachesOnExit() {
        agreedStart();
        // There is no demo callback to forward to here; this test only triggers onExit.
        GameSDK.getInstance().setCallBack(game(null));
        host.onBackPressed();
        assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button "继续游戏" dismisses the confirm without reaching onExit; the negative
        // "退出游戏" does reach it.
        confirm(BUTTON_POSITIVE, "继续游戏");
        assertFalse(exited);
        host.onBackPressed();
        confirm(BUTTON_NEGATIVE, "退出游戏");
        assertTrue(exited);
    }

    /** The demo's second start: consent stored, so init runs at once and login opens. */
    private LoginActivity agreedStart() {
        // Consent is stored before launch, so the host skips the notice.
        sp().put("agree_protocol", true);
        host = launchHost();
        // Init finishes asynchronously, so the test waits until the host has started an activity
        // before taking LoginActivity.
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return startedActivity(host, LoginActivity.class);
    }

    /** Checks the notice under tag "a" (text, links, a link's page) and that refusing then "我再想想" keeps it. */
    private DialogFragment checkNotice() {
        DialogFragment notice = (DialogFragment) host.getFragmentManager().findFragmentByTag("a");
        // The scroll view's single child holds the notice: child 0 is the title and child 1 is the
        // text that carries the link spans.
        ViewGroup body = (ViewGroup) ((ViewGroup) notice.getView().findViewById(ResUtil.getId(host, "sv_content"))).getChildAt(0);
        assertEquals("个人信息保护指引", ((TextView) body.getChildAt(0)).getText().toString());
        TextView text = (TextView) body.getChildAt(1);
        Spanned s = (Spanned) text.getText();
        assertTrue(s.toString().endsWith("\n运营单位：示例游戏有限公司"));
        // Spans come back in text order: the user agreement first, then the privacy policy.
        URLSpan[] links = s.getSpans(0, s.length(), URLSpan.class);
        assertEquals("《用户协议》", s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", s.subSequence(s.getSpanStart(links[1]), s.getSpanEnd(links[1])).toString());
        // Clicking the privacy link opens a page fragment under tag "b", whose child 0 is a title
        // bar and child 1 a WebView.
        links[1].onClick(text);
        idle();
        ViewGroup page = (ViewGroup) host.getFragmentManager().findFragmentByTag("b").getView();
        String url = shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
        // The loaded URL is the stored user_protocol address, or the bundled agreement page when
        // none is stored, followed by a "?t=" query; the URL is the failure message.
        assertTrue(url, url.startsWith(sp().get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html") + "?t="));
        ViewGroup bar = (ViewGroup) page.getChildAt(0);
        assertEquals("用户隐私", ((TextView) bar.getChildAt(0)).getText().toString());
        // The bar's second child closes the page, which removes fragment "b".
        bar.getChildAt(1).performClick();
        idle();
        assertNull(host.getFragmentManager().findFragmentByTag("b"));
        // The first refusal opens a confirm; its positive "我再想想" keeps the notice showing and the
        // host running.
        click(notice.getView(), "left_tv");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("取消《用户协议》或《隐私政策》的授权"));
        confirm(BUTTON_POSITIVE, "我再想想");
        assertTrue(notice.getDialog().isShowing());
        assertFalse(host.isFinishing());
        return notice;
    }

    /** Presses a button of the latest confirm dialog after checking its text. */
    private static void confirm(int button, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, dialog.getButton(button).getText().toString());
        // idle() after the click lets the dismissal and anything the button starts run before the
        // dialog is checked.
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Logs in (or registers) through the screen and checks what a logged-in player has. */
    private void logIn(LoginActivity login, String name, String pwd, String button) {
        submit(login, name, pwd, button);
        // Login completes asynchronously and the screen finishes itself, so this wait marks the
        // end of the server round trip.
        waitUntil(login::isFinishing);
        GameServer.User user = server.users.get(name);
        assertEquals(user.uid, sp().get("uid", ""));
        assertEquals(name, sp().get("last_username", ""));
        assertEquals(user.token, UserInfoManager.getInstance().getUserBean().getToken());
        assertTrue(GameSDK.getInstance().isLogin());
        assertEquals(user.uid, AppLog.getUserUniqueID());
        assertTrue(bound());
        assertTrue(floatShown());
        // After login the host's WebView loads the game page; the load is asynchronous, hence the
        // wait.
        waitUntil(() -> (URLConstant.BASE_URL + "h5/index.html").equals(shadowOf(webView()).getLastLoadedUrl()));
    }

    private void logOut(Runnable logout) {
        // Enter-game is forced on first so the later false proves logout clears it.
        GameSDK.getInstance().setEnterGame(true);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The fake server logs each request to System.out, so output is captured to see when the
        // logout request arrives; the finally block restores the stream even if the wait times
        // out.
        System.setOut(new PrintStream(log, true));
        try {
            logout.run();
            waitUntil(() -> log.toString().contains("GameServer POST /login/logout"));
        } finally {
            System.setOut(out);
        }
        assertFalse(GameSDK.getInstance().isLogin());
        assertFalse(GameSDK.getInstance().isEnterGame());
        // Defaults of true and "-" make an absent key fail these checks, so they prove the values
        // were actually written.
        assertFalse(sp().get("next_auto_login", true));
        assertEquals("", sp().get("uid", "-"));
        assertNull(AppLog.getUserUniqueID());
        assertFalse(bound());
        assertFalse(floatShown());
        // After logout the host shows its background view again and the WebView returns to the
        // bundled background page.
        assertEquals(View.VISIBLE, host.findViewById(R.id.background).getVisibility());
        assertEquals("file:///android_asset/background.html", shadowOf(webView()).getLastLoadedUrl());
    }

    private WebView webView() {
        return host.findViewById(R.id.webview);
    }

    private boolean bound() {
        // True while the SDK's service connection is still registered with the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()
                .contains(GameSDK.getInstance().getServiceConnection());
    }

    private boolean floatShown() {
        // Scans every view added through the host's window manager for the floating icon's id.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            if (v.findViewById(ResUtil.getId(host, "float_iv")) != null) return true;
        }
        return false;
    }

    /** The game's callback of this test: records login and exit, hands the rest to the demo's. */
    private GameSDKCallBack game(GameSDKCallBack demo) {
        return new GameSDKCallBack() {
            public void onExit() {
                exited = true;
            }

            public void onInitResult(int code) {
                demo.onInitResult(code);
            }

            public void onLoginResult(GameToken t) {
                token = t;
                demo.onLoginResult(t);
            }

            public void onLogoutResult(int code) {
                demo.onLogoutResult(code);
            }

            public void onPayResult(int code) {
                demo.onPayResult(code);
            }
        };
    }
}
