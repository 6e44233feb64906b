/*
 * Exercises the SDK's user-centre features under Robolectric against the local GameServer: the
 * entry points that route to UserCenterActivity pages, changing the password, the customer-service
 * grid, the floating button window and its menus, shake toggling and the red-packet dialog. Most
 * tests begin with the consent flow from SdkTestBase and register "ann" when a login is needed. A
 * page is inspected by building the activity the host last started and reading the fragment in its
 * container. The floating button is found among the views held by the shadow window manager.
 */
package com.game;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.model.CustomerGridBean;
import com.game.mobile.ui.CommonFragmentDialog;
import com.game.mobile.ui.GameSDKUI;
import com.game.mobile.ui.GameUiRouter;
import com.game.mobile.ui.activity.changepwd.ChangePwdFragment;
import com.game.mobile.ui.activity.customer.CustomerServiceFragment;
import com.game.mobile.ui.activity.customer.CustomerServicePresenter;
import com.game.mobile.ui.activity.login.LoginActivity;
import com.game.mobile.ui.activity.usercenter.UserCenterActivity;
import com.game.mobile.utils.ResUtil;
import com.game.swlsdk.H5TestMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends SdkTestBase {
    /**
     * Set by start or launchHost; reset hides the float view only when a host exists.
     */
    private H5TestMainActivity host;

    @After
    public void reset() {
        // The SDK params bundle belongs to a singleton, so the hide flags set by
        // floatEntriesFollowHideParamsAndConfiguredUrls must be switched off again here.
        Bundle p = GameSDK.getInstance().getSDKParams();
        p.putBoolean("HIDE_GIFT", false);
        p.putBoolean("HIDE_SERVICE", false);
        if (host != null) GameSDKUI.getInstance().hideFloatView();
    }

    /** First start: agree, the config is stored and the SDK opens login. */
    private LoginActivity start() {
        host = launchHost();
        // agreeConsent waits until init starts the login screen and returns that activity, already
        // built.
        return agreeConsent(host);
    }

    private void register(LoginActivity login) {
        submit(login, "ann", "pw1", "register_btn");
        // The SDK logs in asynchronously after registering, so this polls isLogin on each idle of
        // the main looper.
        waitUntil(GameSDK.getInstance()::isLogin);
    }

    private static void pwd(Activity a, String old, String pwd, String again) {
        type(a, "oldpwd_et", old);
        type(a, "newpwd_et", pwd);
        type(a, "newpwd_again_et", again);
        // The fields and the button live in the activity window, so they are reached through its
        // decor view.
        click(a.getWindow().getDecorView(), "comfirm_btn");
    }

    private UserCenterActivity userCentre() {
        // This consumes the host's next started intent, so every call must follow a fresh open of
        // the user centre.
        return startedActivity(host, UserCenterActivity.class);
    }

    private Fragment page() {
        UserCenterActivity uc = userCentre();
        // A new UserCenterActivity is built on each call; the result is the fragment currently in
        // its container.
        return uc.getSupportFragmentManager().findFragmentById(ResUtil.getId(uc, "user_center_container"));
    }

    private String url(String page) {
        // For example, "gift" gives BASE_URL followed by "h5/index.html#gift".
        return URLConstant.BASE_URL + "h5/index.html#" + page;
    }

    private int openedPosition() {
        // Returns -1 when the started intent carries no "position" extra.
        return shadowOf(host).getNextStartedActivity().getIntExtra("position", -1);
    }

    private View floatView() {
        // The float window is the one view among all windows added to the window manager that
        // contains float_ll; null means no float window is showing.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            if (v.findViewById(ResUtil.getId(host, "float_ll")) != null) return v;
        }
        return null;
    }

    private static int shown(View root, String id) {
        return root.findViewById(ResUtil.getId(root.getContext(), id)).getVisibility();
    }

    /** A finger on the screen: down at the first point, moves through the middle ones, up at the last. */
    private static void touch(View v, int... xy) {
        long t = SystemClock.uptimeMillis();
        // Points are given in screen coordinates. The window's layout params hold its screen
        // position, so each event is shifted by minus that offset to become local. With the window
        // at y = height/4, a touch at lp.y + 10 lands at local y 10.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getRootView().getLayoutParams();
        int left = lp.x, top = lp.y;
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last is UP and any in between are MOVE, so two pairs
            // make a plain tap. All events share one timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0);
            e.offsetLocation(-left, -top);
            v.dispatchTouchEvent(e);
        }
        idle();
    }

    private static void later(long ms) {
        // Advances the looper clock so that delayed posts, such as hiding to the edge or snapping,
        // actually run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void userCentreEntryPointsOpenTheirPages() {
        start();
        GameSDKUI ui = GameSDKUI.getInstance();
        ui.account();
        assertTrue(page() instanceof ChangePwdFragment);
        GameUiRouter.getInstance().account();
        assertTrue(page() instanceof ChangePwdFragment);
        ui.customerService();
        assertTrue(page() instanceof CustomerServiceFragment);
        ui.jumpUserCenter(2);
        assertTrue(page() instanceof CustomerServiceFragment);
        // Positions 1, 3, 4 and 5 open web pages, while 0 and 2 opened native fragments above.
        int[] positions = {1, 3, 4, 5};
        String[] pages = {"gift", "download", "redbag", "strategy"};
        for (int i = 0; i < 4; i++) {
            ui.jumpUserCenter(positions[i]);
            assertEquals(url(pages[i]), page().getArguments().getString("url"));
        }
        GameUiRouter.getInstance().jumpUserCenter(1);
        assertEquals(url("gift"), page().getArguments().getString("url"));
    }

    @Test
    public void passwordChangeLogsOutAndServerTakesTheNewPassword() {
        register(start());
        GameSDKUI.getInstance().account();
        UserCenterActivity uc = userCentre();
        // A newly registered account has no old password, so that row is hidden and an empty old
        // value is accepted.
        assertEquals("first login: no old password", View.GONE, shown(uc.getWindow().getDecorView(), "old_pwd_ll"));
        pwd(uc, "", "pw2", "pw2");
        // A successful change finishes the page, logs out, clears the stored uid and starts login
        // again.
        waitUntil(uc::isFinishing);
        assertEquals("密码修改成功", toast());
        assertFalse(GameSDK.getInstance().isLogin());
        assertEquals("", sp().get("uid", "?"));
        assertEquals("pw2", server.users.get("ann").pwd);
        LoginActivity login = startedActivity(host, LoginActivity.class);
        // The server now refuses the old password and accepts the new one.
        submit(login, "ann", "pw1", "login_btn");
        waitUntil(() -> "账号或密码错误".equals(toast()));
        submit(login, "ann", "pw2", "login_btn");
        waitUntil(GameSDK.getInstance()::isLogin);
    }

    @Test
    public void passwordChecksSendNothingAndRefusalShowsServerMessage() {
        register(start());
        // Logging in again through LoginActivity makes the old-password row visible.
        GameSDKUI.getInstance().login();
        LoginActivity again = startedActivity(host, LoginActivity.class);
        submit(again, "ann", "pw1", "login_btn");
        waitUntil(again::isFinishing);
        GameSDKUI.getInstance().account();
        UserCenterActivity uc = userCentre();
        assertEquals(View.VISIBLE, shown(uc.getWindow().getDecorView(), "old_pwd_ll"));
        // The three local checks below must add no dialog; a loading dialog would mean a request
        // was sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pwd(uc, "", "pw2", "pw2");
        assertEquals("原密码不能为空", toast());
        pwd(uc, "pw1", "", "");
        assertEquals("新密码不能为空", toast());
        pwd(uc, "pw1", "pw2", "pw3");
        assertEquals("两次输入的新密码不一致", toast());
        assertEquals("no loading, no request", dialogs, ShadowDialog.getShownDialogs().size());
        // A wrong old password does go to the server, and its message is shown. Loading closes,
        // and the page, the login and the stored password are all unchanged.
        pwd(uc, "bad", "pw2", "pw2");
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(uc.isFinishing());
        assertTrue(GameSDK.getInstance().isLogin());
        assertEquals("pw1", server.users.get("ann").pwd);
        // Both close_iv and next_time_tv finish the page without changing anything.
        click(uc.getWindow().getDecorView(), "close_iv");
        assertTrue(uc.isFinishing());
        GameSDKUI.getInstance().account();
        UserCenterActivity next = userCentre();
        click(next.getWindow().getDecorView(), "next_time_tv");
        assertTrue(next.isFinishing());
    }

    @Test
    public void customerServiceGridDialsCopiesAndOpensQqAndOnlinePages() {
        start();
        GameSDKUI.getInstance().customerService();
        UserCenterActivity uc = userCentre();
        // Clearing the queue means each getNextStartedActivity below sees only what a grid click
        // started.
        shadowOf(uc).clearNextStartedActivities();
        GridView grid = uc.findViewById(ResUtil.getId(uc, "customer_gv"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((CustomerGridBean) grid.getAdapter().getItem(i)).getName());
        assertEquals("[在线客服, 复制QQ, QQ群, 客服电话]", names.toString());
        // performItemClick takes the position and id; position 3 is the phone entry, which starts
        // a tel: intent.
        grid.performItemClick(null, 3, 3);
        assertEquals("tel:400-000-0000", shadowOf(uc).getNextStartedActivity().getDataString());
        // Without the chat client installed, position 1 copies the number and shows a toast, and
        // position 2 shows a toast and starts nothing.
        grid.performItemClick(null, 1, 1);
        assertEquals("10000", ((ClipboardManager) uc.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("客服QQ已复制", toast());
        grid.performItemClick(null, 2, 2);
        assertEquals("您还没有安装QQ", toast());
        assertNull(shadowOf(uc).getNextStartedActivity());
        // Installing the chat client's package in the shadow package manager makes the same
        // entries start deep-link intents instead.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(GameSDK.getInstance().getApplication().getPackageManager()).installPackage(qq);
        grid.performItemClick(null, 1, 1);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000", shadowOf(uc).getNextStartedActivity().getDataString());
        grid.performItemClick(null, 2, 2);
        String group = shadowOf(uc).getNextStartedActivity().getDataString();
        // Only the prefix and suffix are fixed; the encoded middle of the link is not checked.
        assertTrue(group, group.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && group.endsWith("k%3Dqqgroupkey"));
        grid.performItemClick(null, 0, 0);
        // The online page is a dialog fragment shown through a transaction, which needs the looper
        // idled before it can be found.
        idle();
        CommonFragmentDialog online = (CommonFragmentDialog) uc.getSupportFragmentManager().findFragmentByTag("service_online");
        assertEquals(url("gm"), online.getArguments().getString("url"));
        assertTrue(online.getDialog().isShowing());
    }

    @Test
    public void customerEntriesFollowShowArrayOrDefaultToFirstSix() {
        start();
        GameSDKUI.getInstance().customerService();
        UserCenterActivity uc = userCentre();
        // A second presenter on the same fragment lets getItemList be called directly; start runs
        // before the lists are read.
        CustomerServicePresenter p = new CustomerServicePresenter((CustomerServiceFragment)
                uc.getSupportFragmentManager().findFragmentById(ResUtil.getId(uc, "user_center_container")));
        p.start();
        // An empty show string yields the default ids 0 to 5. Item 5's name joins the contact
        // lines with newlines.
        List<CustomerGridBean> all = p.getItemList("");
        assertEquals("[0, 1, 2, 3, 4, 5]", ids(all));
        assertEquals("客服QQ：10000\n客服电话：400-000-0000\n电话客服时间：9:00-18:00", all.get(5).getName());
        // Listed ids are kept in the given order, duplicates included.
        assertEquals("[3, 0, 3]", ids(p.getItemList("3,0,3")));
        sp().put("gm_url", "");
        // With gm_url emptied, id 0 is dropped, and 7 is dropped as out of range.
        assertEquals("no online service without gm_url, 7 out of range", "[3, 1]", ids(p.getItemList("3,0,7,1")));
    }

    private static String ids(List<CustomerGridBean> list) {
        List<Integer> ids = new ArrayList<>();
        for (CustomerGridBean b : list) ids.add(b.getId());
        return ids.toString();
    }

    @Test
    public void floatMenuShowsHidesOpensTowardCentreAndOpensPages() {
        register(start());
        View fv = floatView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) fv.getLayoutParams();
        // The button starts at the left edge, a quarter of the way down the screen.
        assertEquals(0, lp.x);
        assertEquals(host.getResources().getDisplayMetrics().heightPixels / 4, lp.y);
        View ll = fv.findViewById(ResUtil.getId(host, "float_ll"));
        assertNull(ll.getAnimation());
        // After a second untouched, the button hides to the edge, which is seen as an animation on
        // float_ll.
        later(1000);
        assertNotNull("hidden to the edge", ll.getAnimation());
        int y = lp.y + 10, width = host.getResources().getDisplayMetrics().widthPixels;
        // The first tap only restores the hidden button. The second opens the right-hand menu,
        // toward the centre, because the button sits at the left edge. The third closes it.
        touch(ll, 10, y, 10, y);
        assertEquals("a tap on the hidden button only restores it", View.GONE, shown(fv, "game_right_menu"));
        touch(ll, 10, y, 10, y);
        assertEquals(View.VISIBLE, shown(fv, "game_right_menu"));
        assertEquals(View.GONE, shown(fv, "game_left_menu"));
        touch(ll, 10, y, 10, y);
        assertEquals(View.GONE, shown(fv, "game_right_menu"));
        // A drag opens no menu. After 300 ms the window snaps to the right edge (x = width), and y
        // is 190 because the finger's 10-pixel offset inside the window at touch-down is kept: 200
        // - 10.
        touch(ll, 10, y, width - 60, 200, width - 60, 200);
        assertEquals(View.GONE, shown(fv, "game_right_menu"));
        later(300);
        assertEquals("snapped right", width, lp.x);
        assertEquals(190, lp.y);
        // The window now sits at (width, 190), so this tap lands 5 pixels inside it; on the right
        // edge the left-hand menu opens.
        touch(ll, width + 5, 195, width + 5, 195);
        assertEquals(View.VISIBLE, shown(fv, "game_left_menu"));
        String[] entries = {"account", "service", "gift_bag", "share_game", "get_strategy"};
        // Opened positions: account 0, gift_bag 1, service 2, share_game 3 and get_strategy 5.
        int[] positions = {0, 2, 1, 3, 5};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(View.VISIBLE, shown(fv, "game_left_" + entries[i]));
            click(fv, "game_left_" + entries[i]);
            assertEquals(positions[i], openedPosition());
        }
        shadowOf(host).clearNextStartedActivities();
        // get_gift refuses with a toast until setEnterGame(true), then opens position 4.
        click(fv, "game_right_get_gift");
        assertEquals("请先进入游戏", toast());
        assertNull(shadowOf(host).getNextStartedActivity());
        GameSDK.getInstance().setEnterGame(true);
        click(fv, "game_right_get_gift");
        assertEquals(4, openedPosition());
    }

    @Test
    public void floatButtonOfAFinishingGameActivityIsNotShown() {
        host = launchHost();
        // A finishing host gets no float window, even after the hide delay has passed.
        host.finish();
        GameSDKUI.getInstance().showFloatView();
        later(1000);
        assertNull(floatView());
    }

    @Test
    public void floatEntriesFollowHideParamsAndConfiguredUrls() {
        Bundle p = GameSDK.getInstance().getSDKParams();
        p.putBoolean("HIDE_GIFT", true);
        p.putBoolean("HIDE_SERVICE", true);
        LoginActivity login = start();
        // The hide flags and the emptied URLs are set before registering, which creates the float
        // view; only account stays visible on each side.
        sp().put("download_url", "");
        sp().put("red_bag_url", "");
        sp().put("strategy_url", "");
        register(login);
        View fv = floatView();
        for (String side : new String[]{"left", "right"}) {
            for (String e : new String[]{"service", "gift_bag", "share_game", "get_gift", "get_strategy"}) {
                assertEquals(side + e, View.GONE, shown(fv, "game_" + side + "_" + e));
            }
            assertEquals(View.VISIBLE, shown(fv, "game_" + side + "_account"));
        }
    }

    @Test
    public void tapWithinSlopIsClickAndMidpointCountsAsLeft() {
        register(start());
        View ll = floatView().findViewById(ResUtil.getId(host, "float_ll"));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView().getLayoutParams();
        // A move of exactly the scaled touch slop on both axes still counts as a click; one pixel
        // more on x counts as a drag.
        int slop = android.view.ViewConfiguration.get(host).getScaledTouchSlop();
        int half = host.getResources().getDisplayMetrics().widthPixels / 2, y = lp.y + 10;
        touch(ll, 0, y, slop, y - slop, slop, y - slop);
        assertEquals("moved within the slop: a click", View.VISIBLE, shown(floatView(), "game_right_menu"));
        // This tap closes the menu opened by the click above, so the next check starts from a
        // closed menu.
        touch(ll, 0, y, 0, y);
        touch(ll, 0, y, slop + 1, y, slop + 1, y);
        assertEquals("moved past the slop: no click", View.GONE, shown(floatView(), "game_right_menu"));
        later(300);
        // A drop exactly at half the width snaps left to x 0; at half + 1 it snaps right to x = 2
        // * half.
        touch(ll, 0, y, half, y, half, y);
        later(300);
        assertEquals("midpoint snaps left", 0, lp.x);
        touch(ll, 0, y, half + 1, y, half + 1, y);
        later(300);
        assertEquals(2 * half, lp.x);
    }

    @Test
    public void shakeTogglesFloatViewOnlyWhileLoggedIn() {
        LoginActivity login = start();
        // Before login, a shake creates no float window.
        shake();
        assertNull(floatView());
        register(login);
        assertNotNull(floatView());
        // waitUntil calls shake on every poll, so shaking repeats until the window disappears and
        // then until it comes back. shake always returns true only so that it can sit inside the
        // condition.
        waitUntil(() -> shake() && floatView() == null);
        waitUntil(() -> shake() && floatView() != null);
    }

    private boolean shake() {
        SensorEvent e = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 0f, 0f}).build();
        shadowOf((SensorManager) host.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(e);
        idle();
        return true;
    }

    @Test
    public void redPacketShowsWebDialogOnGameActivity() {
        host = launchHost();
        GameSDKUI.getInstance().jumpRedPacket();
        idle();
        // The red-packet page is added to the host as a dialog fragment with an empty tag.
        CommonFragmentDialog dialog = (CommonFragmentDialog) host.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(dialog.getDialog().isShowing());
    }
}
