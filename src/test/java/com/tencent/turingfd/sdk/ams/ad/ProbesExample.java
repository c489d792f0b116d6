/*
 * Calls each Octans probe once on a set-up Activity and prints the results to be read by eye;
 * nothing is asserted. It then round-trips a config file through HuoHuYunUtil.ReadBaseConfig,
 * reading it once with the file present and once after deleting it.
 */
package com.tencent.turingfd.sdk.ams.ad;

import android.app.Activity;
import android.util.Base64;

import com.welmetix.lib.huohuyun.HuoHuYunUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Example (not part of the default test run): prints what each device probe gives on the Robolectric
 * device, then writes a Base64 JSON base config into the app's data dir and reads it back with
 * HuoHuYunUtil. Run: mvn -B -o test -Dtest=ProbesExample
 */
@RunWith(RobolectricTestRunner.class)
public class ProbesExample {

    @Test
    public void run() throws Exception {
        // A set-up Activity gives a full context. The first probe call hands it to Octans, so the
        // context-free getters below print device values instead of empty strings.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("getUsbConnectState = " + Octans.getUsbConnectState(activity));
        System.out.println("getPackageSignId   = " + Octans.getPackageSignId(activity));
        System.out.println("getDebugState      = " + Octans.getDebugState(activity));
        System.out.println("getBatteryState    = " + Octans.getBatteryState(activity));
        System.out.println("getSimState        = " + Octans.getSimState(activity));
        System.out.println("getFirstIdByTag    = " + Octans.getFirstIdByTag());
        System.out.println("getSecondIdByTag   = " + Octans.getSecondIdByTag());
        System.out.println("getLocaleList      = " + Octans.getLocaleList());

        File config = new File(activity.getApplicationInfo().dataDir, "base_params_config_sq.json");
        String json = "{\"appId\":\"1001\",\"channel\":\"example\"}";
        // CRLF splits the Base64 into lines with CRLF ends, the same form HuoHuYunUtilTest writes,
        // which ReadBaseConfig still decodes.
        Files.write(config.toPath(), Base64.encode(json.getBytes(StandardCharsets.UTF_8), Base64.CRLF));
        System.out.println("ReadBaseConfig(" + config.getName() + ") = " + HuoHuYunUtil.ReadBaseConfig(activity));
        config.delete();
        // With the file gone, this shows what the reader gives when no config exists.
        System.out.println("ReadBaseConfig(no file) = " + HuoHuYunUtil.ReadBaseConfig(activity));
    }
}
