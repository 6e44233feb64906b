/*
 * Drives the real-name form end to end against the local GameServer. Each scenario registers a
 * player, then pays without a completed check, so the SDK shows GameRealNamePop instead of the pay
 * page. It fills the name and ID fields, clicks submit and checks preferences, the user beans, the
 * server's records and the calls to the game's listener. GameRealNamePop.gameRealNamePop and
 * GameConnectSDK.mRealNameListener are static and survive between tests, so reset clears both. ID
 * numbers are built from today's date, so the eighteen-year boundary holds on any day the tests
 * run.
 */
package com.game;

import android.app.Dialog;
import android.widget.TextView;

import com.game.game.sdk.GamePayParams;
import com.game.game.sdk.connect.GameConnectSDK;
import com.game.mobile.info.UserInfoManager;
import com.game.mobile.info.UserInfoStore;
import com.game.mobile.ui.GameSDKUI;
import com.game.mobile.ui.activity.pay.PayWebViewActivity;
import com.game.mobile.ui.activity.realname.RealNamePresenter;
import com.game.mobile.ui.activity.realname.RealNameVerifyPresenter;
import com.game.mobile.ui.weight.pop.GameRealNamePop;
import com.game.mobile.utils.ResUtil;
import com.game.swlsdk.H5TestMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTest extends SdkTestBase {
    /**
     * Each listener callback is recorded as "ok json" in arrival order, so a test can demand
     * exactly one report or none at all.
     */
    private final List<String> calls = new ArrayList<>();
    private H5TestMainActivity host;
    private String uid;

    @After
    public void reset() {
        // Without this, a listener or a still-showing form from one test would receive or capture
        // events in the next.
        GameConnectSDK.mRealNameListener = null;
        if (GameRealNamePop.gameRealNamePop != null) GameRealNamePop.gameRealNamePop.dismiss();
    }

    /** An id number of someone born the given number of years (and days) before today. */
    private static String id(int years, int days) {
        // The result is 18 characters: a six-digit prefix, the birth date as yyyyMMdd and a
        // four-digit suffix. For example, id(18, 0) puts the birthday exactly eighteen years
        // before today, and id(18, -1) puts it one day later, so that person turns eighteen
        // tomorrow.
        return "110101" + LocalDate.now().minusYears(years).minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    /** A new player whose game listens for the check, with the form opened by a pay. */
    private GameRealNamePop payWithoutCheck() {
        // Clearing the static first means the value returned below can only be the form that this
        // pay opened.
        GameRealNamePop.gameRealNamePop = null;
        host = registerPlayer("rn");
        // The uid stored at registration is needed later to build the JSON the listener is
        // expected to receive.
        uid = sp().get("uid", "");
        GameConnectSDK.mRealNameListener = (ok, json) -> calls.add(ok + " " + json);
        GameSDKUI.getInstance().pay(new GamePayParams());
        // No activity is started: a pay without verification shows the form instead of the pay
        // page.
        assertNull(shadowOf(host).getNextStartedActivity());
        return GameRealNamePop.gameRealNamePop;
    }

    private static TextView field(GameRealNamePop pop, String id) {
        // Ids are resolved by resource name through ResUtil, within the form's own content view.
        return pop.getContentView().findViewById(ResUtil.getId(pop.getContentView().getContext(), id));
    }

    private static void submit(GameRealNamePop pop, String name, String idCard) {
        field(pop, "realname_name_et").setText(name);
        field(pop, "realname_idcard_et").setText(idCard);
        click(pop.getContentView(), "realname_submit_btn");
    }

    /** Submits and waits for the server's answer (each answer is a toast); loading is closed after it. */
    private static void answer(GameRealNamePop pop, String name, String idCard) {
        // The toast count is taken before submitting so that the wait is for a new answer, not for
        // an earlier toast.
        int toasts = ShadowToast.shownToastCount();
        submit(pop, name, idCard);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // The latest dialog is the loading dialog opened for the request, and it must be closed
        // once the answer has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Callers pass the masked name they expect: "abcd" becomes "a**d", "abc" becomes "a*c" and
     * "ab" becomes "a*". The plain name is checked on the server side.
     */
    private void assertVerified(GameRealNamePop pop, String name, String idCard, String adult) {
        assertFalse(pop.isShowing());
        assertNull(GameRealNamePop.gameRealNamePop);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, sp().get("name", ""));
        assertEquals(idCard, sp().get("id_card", ""));
        assertEquals(adult, sp().get("adult", ""));
        assertFalse(sp().get("is_show_realname_pop", true));
        assertEquals(adult, UserInfoManager.getInstance().getUserBean().getAdult());
        assertEquals(adult, server.users.get("rn").adult);
        // There must be exactly one call: true, followed by JSON with adult first and then uid.
        assertEquals(List.of("true {\"adult\":\"" + adult + "\",\"uid\":\"" + uid + "\"}"), calls);
    }

    @Test
    public void formShowsNoticeAndStoredIdentity() {
        GameRealNamePop pop = payWithoutCheck();
        assertTrue(pop.isShowing());
        // The notice text must come from the stored "notice" preference; the check below that it
        // is non-empty keeps this comparison meaningful.
        assertEquals(sp().get("notice", "?"), field(pop, "realname_notice_tv").getText().toString());
        assertFalse(sp().get("notice", "").isEmpty());
        assertTrue(field(pop, "realname_idcard_et").isEnabled());
        pop.dismiss();

        // Once a name and ID are stored, a newly shown form prefills both fields and disables
        // them.
        sp().put("name", "a**d");
        sp().put("id_card", id(30, 0));
        pop = new GameRealNamePop(host);
        pop.showPopupWindow();
        assertSame(pop, GameRealNamePop.gameRealNamePop);
        assertEquals("a**d", field(pop, "realname_name_et").getText().toString());
        assertEquals(id(30, 0), field(pop, "realname_idcard_et").getText().toString());
        assertFalse(field(pop, "realname_name_et").isEnabled());
        assertFalse(field(pop, "realname_idcard_et").isEnabled());
    }

    @Test
    public void adultCheckIsStoredReportedAndUnlocksPay() {
        GameRealNamePop pop = payWithoutCheck();
        // A thirty-year-old's ID yields adult "1".
        answer(pop, "abcd", id(30, 0));
        assertVerified(pop, "a**d", id(30, 0), "1");
        // The server's realNames map is keyed by uid and keeps the unmasked name.
        assertEquals("abcd", server.realNames.get(uid).realName);

        // After verification, a pay goes straight to PayWebViewActivity and no form appears.
        GameSDKUI.getInstance().pay(new GamePayParams());
        assertNull(GameRealNamePop.gameRealNamePop);
        assertEquals(PayWebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifyPresenterDoesTheSameThroughUserInfoStore() {
        GameRealNamePop pop = payWithoutCheck();
        // Binding RealNameVerifyPresenter to the form gives the same stored and reported results,
        // and it also updates UserInfoStore.
        new RealNameVerifyPresenter(pop);
        answer(pop, "abc", id(10, 0));
        assertVerified(pop, "a*c", id(10, 0), "0");
        assertEquals("0", UserInfoStore.getInstance().getUserBean().getAdult());
    }

    @Test
    public void emptyFieldsSendNothingRefusedIdStoresNothingMinorIsStored() {
        GameRealNamePop pop = payWithoutCheck();
        // The same refusals are checked with each presenter bound in turn; RealNamePresenter is
        // bound last and handles the final accepted submit.
        for (boolean verify : new boolean[]{true, false}) {
            if (verify) new RealNameVerifyPresenter(pop);
            else new RealNamePresenter(pop);
            Dialog before = ShadowDialog.getLatestDialog();
            submit(pop, "", id(30, 0));
            assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
            submit(pop, "ab", "");
            assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
            // Empty fields are refused locally: a toast appears but no new dialog, so no loading
            // and no request.
            assertSame("no request, no loading", before, ShadowDialog.getLatestDialog());
            // A ten-character ID does reach the server and is refused. Nothing is stored, the
            // listener is not called and the form stays open.
            answer(pop, "ab", "1101011990");
            assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
            assertTrue(pop.isShowing());
            assertEquals("", sp().get("name", ""));
            assertEquals("", sp().get("id_card", ""));
            assertEquals("", sp().get("adult", ""));
            assertTrue(server.realNames.isEmpty());
            assertTrue(calls.isEmpty());
        }
        answer(pop, "ab", id(10, 0));
        assertVerified(pop, "a*", id(10, 0), "0");
    }

    @Test
    public void closeReportsFalseAndALaterPayShowsTheFormAgain() {
        GameRealNamePop pop = payWithoutCheck();
        // Closing reports false with empty JSON and clears the static form. Since nothing was
        // stored, the next pay shows the form again.
        click(pop.getContentView(), "realname_close_iv");
        assertFalse(pop.isShowing());
        assertNull(GameRealNamePop.gameRealNamePop);
        GameSDKUI.getInstance().pay(new GamePayParams());
        pop = GameRealNamePop.gameRealNamePop;
        assertTrue(pop.isShowing());
        new RealNameVerifyPresenter(pop);
        click(pop.getContentView(), "realname_close_iv");
        assertFalse(pop.isShowing());
        // There is one "false " entry per close, one for each presenter.
        assertEquals(List.of("false ", "false "), calls);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void adultFromTheEighteenthBirthdayOn() {
        // isAdult works from the ID alone, so no player or server exchange is needed.
        GameRealNamePop pop = new GameRealNamePop(launchHost());
        RealNamePresenter form = new RealNamePresenter(pop);
        RealNameVerifyPresenter twin = new RealNameVerifyPresenter(pop);
        // A birthday exactly eighteen years ago counts as adult, a birthday tomorrow does not, and
        // a birthday yesterday does; both presenters agree on all three.
        assertTrue(form.isAdult(id(18, 0)) && twin.isAdult(id(18, 0)));
        assertFalse(form.isAdult(id(18, -1)) || twin.isAdult(id(18, -1)));
        assertTrue(form.isAdult(id(18, 1)) && twin.isAdult(id(18, 1)));
    }
}
