/*
 * Checks how device traits and advertising ids are gathered and stored. SDK start-up saves OAID,
 * VAID and AAID to preferences, request payloads and DeviceProfile report the same traits, and the
 * imei falls back to the OAID. Device and network values are fixed through Robolectric shadows,
 * and the ids come from the local id supplier. The two device singletons are cleared by reflection
 * around each test, so each case builds them fresh.
 */
package com.game;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.LocalIdSupplier;
import com.game.game.sdk.GameSDK;
import com.game.mobile.http.ReqMsgUtil;
import com.game.mobile.info.DeviceInfo;
import com.game.mobile.info.DeviceProfile;
import com.game.mobile.thirdSDK.oaid.MiitHelperUtil;
import com.ralrirex.mobile.thirdSDK.TfzOAIDListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.function.Supplier;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

public class DeviceInfoTest extends SdkTestBase {

    @Before
    @After
    public void resetDevice() {
        // This also runs after each test, so no later test class sees a singleton that holds this
        // test's values.
        setStaticField(DeviceInfo.class, "deviceInfo", null);
        setStaticField(DeviceProfile.class, "sInstance", null);
    }

    private static Application app() {
        return GameSDK.getInstance().getApplication();
    }

    private static void clearPrefs() {
        app().getSharedPreferences("game_sdk", 0).edit().clear().commit();
    }

    private static List<String> ids() {
        return asList(sp().get("OAID", ""), sp().get("VAID", ""), sp().get("AAID", ""));
    }

    /**
     * Fixes the manufacturer, model, carrier and a connected Wi-Fi network, then lists the values
     * in payload order: model, os, isp, network, oaid, vaid, aaid, imei. The model is the maker
     * and model joined by "/!/", and the expected imei is the OAID.
     */
    private static List<String> expected(String oaid, String vaid, String aaid) {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("M1");
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("CMCC");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return asList("Maker/!/M1", Build.VERSION.RELEASE, "CMCC", "WIFI", oaid, vaid, aaid, oaid);
    }

    @Test
    public void sdkInitStoresDeviceIdsThatRequestsCarry() throws Exception {
        LocalIdSupplier s = new LocalIdSupplier(app());
        List<String> want = expected(s.getOAID(), s.getVAID(), s.getAAID());
        launchHost();
        // Items 4 to 6 are the three ids, which launching the host must already have saved.
        assertEquals(want.subList(4, 7), ids());
        JSONObject r = new JSONObject(ReqMsgUtil.getInstance().geticon());
        assertEquals(want, asList(r.getString("model"), r.getString("os"), r.getString("isp"), r.getString("network"),
                r.getString("oaid"), r.getString("vaid"), r.getString("aaid"), r.getString("imei")));
        // Building the payload also saves the OAID as the imei.
        assertEquals(s.getOAID(), sp().get("imei", ""));
    }

    @Test
    public void oaidHelpersStoreIdsAndTellTheirListeners() {
        LocalIdSupplier s = new LocalIdSupplier(app());
        List<String> want = asList(s.getOAID(), s.getVAID(), s.getAAID());
        boolean[] told = new boolean[2];
        // MiitHelperUtil reports through its callback. The prefs are then cleared, so the second
        // helper must save all three ids itself.
        MiitHelperUtil.init(app(), () -> told[0] = true);
        assertTrue(told[0]);
        assertEquals(want, ids());
        clearPrefs();
        new TfzOAIDListener().getAndSaveOAID(ok -> told[1] = ok);
        assertTrue(told[1]);
        assertEquals(want, ids());
    }

    @Test
    public void deviceProfileGivesTheSameTraitsAndIds() {
        List<String> want = expected("O1", "V1", "A1");
        sp().put("OAID", "O1");
        sp().put("VAID", "V1");
        sp().put("AAID", "A1");
        DeviceProfile p = DeviceProfile.getInstance();
        assertEquals(want, asList(p.getDeviceModel(), p.getDeviceOs(), p.getDeviceIsp(), p.getDeviceNetwork(),
                p.getDeviceOaid(), p.getDeviceVaid(), p.getDeviceAaid(), p.getDeviceImei()));
        assertEquals("O1", sp().get("imei", ""));
    }

    @Test
    public void imeiIsTheStoredImeiElseTheOaidOnceKnown() {
        // The same steps run against DeviceInfo and then DeviceProfile, each time after clearing
        // prefs and singletons.
        for (Supplier<String> imei : asList((Supplier<String>) () -> DeviceInfo.getInstance().getDeviceImei(),
                () -> DeviceProfile.getInstance().getDeviceImei())) {
            clearPrefs();
            resetDevice();
            // With no OAID yet, imei is "" and nothing is saved.
            assertEquals("", imei.get());
            assertEquals("", sp().get("imei", ""));
            sp().put("OAID", "O1");
            // Once an OAID exists, it becomes the imei and is saved under "imei".
            assertEquals("O1", imei.get());
            assertEquals("O1", sp().get("imei", ""));
            resetDevice();
            // After a reset, a stored imei wins over the OAID that is still stored.
            sp().put("imei", "I1");
            assertEquals("I1", imei.get());
        }
    }
}
