/*
 * Checks Octans's device probes against values set through Robolectric's settings, package
 * manager, sticky broadcasts and telephony shadow. Each probe takes a Context and returns a number
 * or a string built from what it reads. Every probe call also hands its context to Octans, and the
 * context-free getters (ids by tag, locale list) read it through Hull.context. Clearing that field
 * therefore makes them return empty strings. getSimState keeps its first answer in Octans.sCache,
 * so the test clears that cache before building its setup.
 */
package com.tencent.turingfd.sdk.ams.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OctansTest {
    // a self-signed EC certificate (CN=t), DER, as Base64
    private static final String CERT = "MIIBMjCB2KADAgECAgkAlwYHC4nFbJ8wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAxMBdDAgFw0yNjEyMTUxOTMyMzZaGA8yMTI2MTEyMTE5MzIzNlowDDEKMAgGA1UEAxMBdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABPXopOT7VASsqFWyjztd2GYABB3q6r0H462usWkq5MXC7HA+eu4FTimnRLIKgn+Bxgtnj9xk44Fid1iqR2CDwnSjITAfMB0GA1UdDgQWBBQR2/JnGL9dwpxQG3SbspT+GiAApjAKBggqhkjOPQQDAgNJADBGAiEA+GK1RdNelq4weh5yi+nFwupkKVzIkezYoVgbkvLs0HsCIQCoOJlg/aXbMb7QInEIY0L5jAOPSuT70mqahey56zgM7A==";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void usbConnectStateIsZeroFromApi24() {
        assertEquals(0, Octans.getUsbConnectState(app));
    }

    @Test
    public void packageSignIdIsPackageAndHexOfTheSigningCert() throws Exception {
        // With no signatures on the package info, the id is the package name and an underscore
        // with nothing after it.
        assertEquals("com.galravex.security_", Octans.getPackageSignId(app));

        byte[] der = Base64.decode(CERT, Base64.DEFAULT);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature(der)};
        // The package is re-installed with one signature. The expected suffix is every DER byte as
        // two lowercase hex digits, in order.
        shadowOf(app.getPackageManager()).installPackage(info);
        StringBuilder hex = new StringBuilder();
        for (byte b : der) {
            hex.append(String.format("%02x", b));
        }
        assertEquals("com.galravex.security_" + hex, Octans.getPackageSignId(app));
    }

    @Test
    public void debugStateSetsOneBitPerFlag() {
        // Starting from 0, adb_enabled alone gives 1. Adding the developer-settings flag and
        // FLAG_DEBUGGABLE gives 7, so each flag sets its own bit.
        assertEquals(0, Octans.getDebugState(app));
        Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
        assertEquals(1, Octans.getDebugState(app));
        Settings.Secure.putInt(app.getContentResolver(), "development_settings_enabled", 1);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(7, Octans.getDebugState(app));
    }

    @Test
    public void batteryStateFollowsTheStickyBroadcast() {
        // With no battery broadcast yet the state is 0.
        assertEquals(0, Octans.getBatteryState(app));
        // Each pair is the status and plugged extras of one sticky broadcast, beside the state the
        // probe must derive from them. Each new sticky broadcast replaces the last one, so the
        // calls don't interfere.
        assertEquals(3, battery(2, 2));
        assertEquals(2, battery(5, 1));
        assertEquals(1, battery(3, 2));
        assertEquals(0, battery(2, 4));
    }

    private int battery(int status, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status).putExtra("plugged", plugged));
        return Octans.getBatteryState(app);
    }

    @Test
    public void simStateIsBuiltOnceAndCached() {
        // Clears any answer cached by an earlier test so the two-slot setup below is what gets
        // read.
        Octans.sCache.value = null;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("5,2,5;1", Octans.getSimState(app));
        // Changing the phone count afterwards leaves the answer unchanged, showing the string is
        // built once and then served from the cache.
        shadowOf(telephony).setPhoneCount(1);
        assertEquals("5,2,5;1", Octans.getSimState(app));
    }

    @Test
    public void idsByTagComeFromTheContextOctansWasHanded() {
        // Without a context handed over, both getters give empty strings.
        Hull.context = null;
        assertEquals("", Octans.getFirstIdByTag());
        assertEquals("", Octans.getSecondIdByTag());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The USB probe hands over its context. The first id then reads ANDROID_ID and the second
        // Build.SERIAL.
        Octans.getUsbConnectState(app);
        assertEquals("a1b2c3", Octans.getFirstIdByTag());
        assertEquals(Build.SERIAL, Octans.getSecondIdByTag());
    }

    @Test
    public void localeListJoinsLanguageAndCountry() {
        Hull.context = null;
        assertEquals("", Octans.getLocaleList());

        // Any probe hands over the context; the battery probe is used here.
        Octans.getBatteryState(app);
        assertEquals("en-US", Octans.getLocaleList());
        Configuration config = app.getResources().getConfiguration();
        // Each locale becomes language, a dash and country, joined by commas. GERMAN has no
        // country, so it yields "de-" with nothing after the dash.
        config.setLocales(new LocaleList(java.util.Locale.FRANCE, java.util.Locale.GERMAN));
        app.getResources().updateConfiguration(config, null);
        assertEquals("fr-FR,de-", Octans.getLocaleList());
    }
}
