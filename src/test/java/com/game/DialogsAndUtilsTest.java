/*
 * Exercises the SDK's tip dialogs, the Gson wrapper, the frame animator, the keyboard layout
 * workaround and the daily bind-phone counter in TestActivity, all under Robolectric. Each dialog
 * is shown on a fresh activity and checked to survive the back key, then its texts and button
 * callbacks are compared. Callbacks and animator events are appended to ev, so their order can be
 * asserted at the end. The layout workaround is driven by a content view whose visible frame is
 * set by hand.
 */
package com.game;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.mobile.model.CommonBean;
import com.game.mobile.ui.CommonTipsDialog;
import com.game.mobile.ui.CommonTipsFragmentDialog;
import com.game.mobile.ui.CommonTipsFragmentDialog2;
import com.game.mobile.ui.CommonTipsFragmentDialog3;
import com.game.mobile.utils.FrameAnimator;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.json.GsonUtil;
import com.game.swlsdk.AndroidBug5497Workaround;
import com.game.swlsdk.TestActivity;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsAndUtilsTest extends SdkTestBase {
    /**
     * The exact text of the game_str_nonage_tip resource, used to check the content view.
     */
    private static final String NONAGE = "健康游戏忠告：抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。";
    /**
     * JUnit builds a new instance for every test, so this list always starts empty.
     */
    private final List<String> ev = new ArrayList<>();

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the dialog on a fresh activity, checks that back does not close it, and returns its view. */
    private static View shown(DialogFragment d, Consumer<FragmentManager> show) {
        show.accept(activity().getFragmentManager());
        idle();
        assertTrue(d.getDialog().isShowing());
        // Both halves of the key press are sent, since a dialog may act on either the down or the
        // up event.
        d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue("back closed the dialog", d.isAdded() && d.getDialog().isShowing());
        return d.getView();
    }

    /**
     * rightVisibility is View.VISIBLE or View.GONE. The right button's text is compared even when
     * the button is hidden.
     */
    private static void texts(View v, String content, String left, String right, int rightVisibility) {
        assertEquals(content, text(v, "content_tv"));
        assertEquals(left, text(v, "left_tv"));
        assertEquals(right, text(v, "right_tv"));
        assertEquals(rightVisibility, v.findViewById(ResUtil.getId(v.getContext(), "right_tv")).getVisibility());
    }

    private static String text(View v, String id) {
        return ((TextView) v.findViewById(ResUtil.getId(v.getContext(), id))).getText().toString();
    }

    @Test
    public void tipsDialogsShowNamedStringsAndReportButtons() {
        // The last argument picks the button layout: with 2 both buttons show, with 1 the right
        // one is GONE and both read "确定". The content argument "game_str_loading,5" still shows
        // only the loading string's text.
        CommonTipsDialog a = CommonTipsDialog.newInstance("game_str_loading,5", "game_str_refuse", "game_str_agreement", 2);
        a.setListeners((t, g) -> ev.add("a" + t + g), (t, g) -> ev.add("a" + t + g));
        View v = shown(a, fm -> a.showAllowingStateLoss(fm, "a"));
        texts(v, "加载中…", "拒绝", "同意", View.VISIBLE);
        // Without setDismissOnClick, clicking right both records "a1" and removes the dialog.
        click(v, "right_tv");
        assertFalse(a.isAdded());
        CommonTipsDialog b = CommonTipsDialog.newInstance("game_str_nonage_tip", null, null, 1);
        b.setListeners((t, g) -> ev.add("b" + t + g), null);
        // With dismiss-on-click turned off, the dialog must still be showing after its left button
        // is clicked.
        b.setDismissOnClick(false);
        v = shown(b, fm -> b.showAllowingStateLoss(fm, "b"));
        texts(v, NONAGE, "确定", "确定", View.GONE);
        click(v, "left_tv");
        assertTrue(b.getDialog().isShowing());

        CommonTipsFragmentDialog c = CommonTipsFragmentDialog.newInstance("game_str_loading,5", "game_str_refuse", "game_str_agreement", 2);
        c.setOnDialogFragmentListener((t, g) -> ev.add("c" + t + g), (t, g) -> ev.add("c" + t + g));
        v = shown(c, fm -> c.showAllowingStateLoss(fm, "c"));
        texts(v, "加载中…", "拒绝", "同意", View.VISIBLE);
        click(v, "left_tv");
        assertFalse(c.isAdded());
        // This factory takes a type and a tag, and the tag "T" comes back in the callback as
        // "d0T".
        CommonTipsFragmentDialog d = CommonTipsFragmentDialog.newInstance("game_str_nonage_tip", 1, "T");
        d.setOnDialogFragmentListener((t, g) -> ev.add("d" + t + g), null);
        d.setAutodismiss(false);
        v = shown(d, fm -> d.showAllowingStateLoss(fm, "d"));
        texts(v, NONAGE, "确定", "确定", View.GONE);
        click(v, "left_tv");
        assertTrue(d.getDialog().isShowing());
        // There is one entry per click, in click order: right on a reports 1, and left on b, c and
        // d reports 0.
        assertEquals(Arrays.asList("a1", "b0", "c0", "d0T"), ev);
    }

    @Test
    public void tipDialogs2And3ShowTheirArgumentsAndReportZeroWithTheTagOnClick() {
        // Both dialogs show the right button even with type 2. They report 0 plus their tag
        // through the first listener, whether the quit icon or the right button is clicked, then
        // close; the second listener is never called.
        CommonTipsFragmentDialog2 a = CommonTipsFragmentDialog2.newInstance("game_str_loading", 2, "A");
        a.setOnDialogFragmentListener((t, g) -> ev.add("a" + t + g), (t, g) -> ev.add("right"));
        View v = shown(a, fm -> a.showAllowingStateLoss(fm, "a"));
        texts(v, "加载中…", "确定", "确定", View.VISIBLE);
        click(v, "iv_quit");
        CommonTipsFragmentDialog3 b = CommonTipsFragmentDialog3.newInstance("game_str_loading", 2, "B");
        b.setOnDialogFragmentListener((t, g) -> ev.add("b" + t + g), (t, g) -> ev.add("right"));
        v = shown(b, fm -> b.showAllowingStateLoss(fm, "b"));
        texts(v, "加载中…", "确定", "确定", View.VISIBLE);
        click(v, "right_tv");
        assertFalse(a.isAdded() || b.isAdded());
        assertEquals(Arrays.asList("a0A", "b0B"), ev);
    }

    @Test
    public void gsonUtilReadsAndWritesNullsAsEmpty() {
        // Null string fields come back as "" when reading a bean, inside lists and as map values.
        // Text that isn't valid JSON gives null rather than an exception.
        GsonUtil g = GsonUtil.getInstance();
        CommonBean bean = g.toModel("{\"status\":1,\"msg\":null}", CommonBean.class);
        assertEquals(1, bean.getStatus());
        assertEquals("", bean.getMsg());
        // A new bean is written with status 0 and "" for msg and url.
        assertEquals("{\"status\":0,\"msg\":\"\",\"url\":\"\"}", g.toJson(new CommonBean()));
        List<CommonBean> list = g.toModelList("[{\"msg\":\"a\"},{\"url\":null}]", new TypeToken<List<CommonBean>>() {});
        assertEquals("a", list.get(0).getMsg());
        assertEquals("", list.get(1).getUrl());
        assertNull(g.toModelList("oops", new TypeToken<List<CommonBean>>() {}));
        assertEquals("1", g.toMap("{\"a\":\"1\",\"b\":null}").get("a"));
        assertEquals("", g.toMap("{\"a\":\"1\",\"b\":null}").get("b"));
        assertNull(g.toModel("not json{", CommonBean.class));
    }

    @Test
    public void frameAnimatorStepsFramesWithCallbacks() {
        Activity host = activity();
        int f1 = ResUtil.getDrawableId(host, "game_bg_tip"), f2 = ResUtil.getDrawableId(host, "game_bg_menu");
        ImageView once = new ImageView(host), loop = new ImageView(host);
        FrameLayout root = new FrameLayout(host);
        root.addView(once);
        root.addView(loop);
        host.setContentView(root);
        // The loop animator cycles f1, f2 every 100 ms without end; the one-shot plays f2 then f1
        // and stops.
        FrameAnimator a = new FrameAnimator(loop, new int[]{f1, f2}, 100, true);
        // Listeners are attached after construction and both starts are still recorded, so start
        // is reported later, from the looper.
        a.setAnimationListener(listener("loop "));
        FrameAnimator b = new FrameAnimator(once, new int[]{f2, f1}, 100, false);
        b.setAnimationListener(listener("once "));
        List<Integer> loopFrames = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each 100 ms step advances one frame, so after three steps the loop has wrapped back
            // to f1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            loopFrames.add(shadowOf(loop.getBackground()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(f1, f2, f1), loopFrames);
        // The one-shot animator ends on its last frame, f1.
        assertEquals(f1, shadowOf(once.getBackground()).getCreatedFromResId());
        // The loop reports a repeat when it wraps and then starts again; the one-shot reports end
        // instead.
        assertEquals(Arrays.asList("loop start", "once start", "loop repeat", "once end", "loop start"), ev);
    }

    private FrameAnimator.AnimationListener listener(String name) {
        return new FrameAnimator.AnimationListener() {
            public void onAnimationStart() {
                ev.add(name + "start");
            }

            public void onAnimationRepeat() {
                ev.add(name + "repeat");
            }

            public void onAnimationEnd() {
                ev.add(name + "end");
            }

            public void onAnimationPause() {
                ev.add(name + "pause");
            }
        };
    }

    /**
     * Fakes the window's visible area by setting its bottom edge from visible. This lets the test
     * shrink the visible part as an on-screen keyboard would.
     */
    static class Content extends FrameLayout {
        int visible;

        Content(Context c) {
            super(c);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect r) {
            r.set(0, 0, getRootView().getWidth(), visible);
        }
    }

    @Test
    public void bug5497WorkaroundResizesForTheKeyboardAndRestores() {
        Activity host = activity();
        Content content = new Content(host);
        host.setContentView(content);
        idle();
        int full = content.getRootView().getHeight();
        assertTrue(full > 0);
        // Visible equals the full height before the workaround is attached, so it starts from the
        // no-keyboard state.
        content.visible = full;
        AndroidBug5497Workaround.assistActivity(host);
        // Example with a full height of 900: a visible height of 600 sets the content height to
        // 600. A visible height of 720, with only a fifth hidden, restores 900.
        content.visible = full * 2 / 3;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full * 2 / 3, content.getLayoutParams().height);
        content.visible = full - full / 5;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, content.getLayoutParams().height);
        // The workaround also hides the navigation bar.
        assertTrue((host.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void testActivityCountsDailyDisplaysAndResetsAtMidnight() {
        // With a cap of 2, three launches record 1, then 2, then stay at 2.
        sp().put("bind_phone_count", 2);
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(TestActivity.class).setup();
            counts.add(sp().get("bind_phone_frequency", -1));
        }
        assertEquals(Arrays.asList(1, 2, 2), counts);
        // The reset time is the next local midnight in epoch milliseconds, stored as a string.
        String midnight = String.valueOf(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        assertEquals(midnight, sp().get("bind_phone_time", ""));
        // A long is saved in string form, so putting a past time here makes the next launch treat
        // the day as over. The counter restarts at 1 and the next midnight is stored again.
        sp().put("bind_phone_time", System.currentTimeMillis() - 1);
        Robolectric.buildActivity(TestActivity.class).setup();
        assertEquals(1, (int) sp().get("bind_phone_frequency", -1));
        assertEquals(midnight, sp().get("bind_phone_time", ""));
    }
}
