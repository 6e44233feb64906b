/*
 * Shared test set-up: the stand-in server on a free port for each test (BASE_URL pointed at it), bounded waits that
 * idle the main looper while HTTP threads work, and the host's steps the app itself takes.
 */
package com.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.game.game.sdk.GameSDK;
import com.game.mobile.constant.URLConstant;
import com.game.mobile.ui.CommonTipsFragmentDialog;
import com.game.mobile.ui.activity.login.LoginActivity;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.sp.SpHelperUtil;
import com.game.server.GameServer;
import com.game.swlsdk.H5TestMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;

    @Before
    public void startServer() {
        server = GameServer.start(0);
        URLConstant.BASE_URL = "http://127.0.0.1:" + server.port + "/";
        GameSDK.getInstance().setLogin(false);
        GameSDK.getInstance().setEnterGame(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    protected static SpHelperUtil sp() {
        return SpHelperUtil.getInstance(GameSDK.getInstance().getApplication());
    }

    protected static void click(View root, String id) {
        root.findViewById(ResUtil.getId(root.getContext(), id)).performClick();
        idle();
    }

    /** Starts the demo host as the launcher does. */
    protected static H5TestMainActivity launchHost() {
        H5TestMainActivity activity = Robolectric.buildActivity(H5TestMainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) activity.findViewById(ResUtil.getId(activity, id))).setText(text);
    }

    /** Types name and password on the login screen and presses the given button. */
    protected static void submit(LoginActivity login, String name, String pwd, String button) {
        type(login, "account_et", name);
        type(login, "pwd_et", pwd);
        click(login.findViewById(android.R.id.content), button);
    }

    /** Presses "agree" on the consent notice of a first start; returns the login screen that init then opens. */
    protected static LoginActivity agreeConsent(Activity host) {
        CommonTipsFragmentDialog notice = (CommonTipsFragmentDialog) host.getFragmentManager().findFragmentByTag("a");
        click(notice.getView(), "right_tv");
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return startedActivity(host, LoginActivity.class);
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the host, agrees and registers a new player through LoginActivity; the host's started-activity queue is left empty. */
    protected static H5TestMainActivity registerPlayer(String name) {
        H5TestMainActivity host = launchHost();
        submit(agreeConsent(host), name, "pw123456", "register_btn");
        waitUntil(() -> GameSDK.getInstance().isLogin());
        while (shadowOf(host).getNextStartedActivity() != null) ;
        return host;
    }
}
