/*
 * Pins down where HuoHuYunUtil.ReadBaseConfig looks for base_params_config_sq.json and how it
 * reads it: the file holds Base64 text that decodes to a JSON object. With external storage
 * mounted, the copy in the external files dir is read before the one in the data dir. The data dir
 * copy is used when the external one is absent. Storage removed with no data file, or content that
 * is not Base64 of a JSON object, gives null.
 */
package com.welmetix.lib.huohuyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HuoHuYunUtilTest {
    private static final String NAME = "base_params_config_sq.json";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Writes the text as UTF-8 exactly as given, so a test can put either encoded JSON or
     * arbitrary text in the file.
     */
    private static void write(File dir, String text) throws Exception {
        Files.write(new File(dir, NAME).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.CRLF);
    }

    @Test
    public void readsTheBase64JsonFromTheExternalFilesDir() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both copies exist with different appId values; the extra "n" confirms the whole external
        // object was parsed, not just one key.
        write(activity.getExternalFilesDir(null), base64("{\"appId\":\"ext\",\"n\":2}"));
        write(new File(activity.getApplicationInfo().dataDir), base64("{\"appId\":\"data\"}"));

        JSONObject config = HuoHuYunUtil.ReadBaseConfig(activity);
        assertEquals("ext", config.getString("appId"));
        assertEquals(2, config.getInt("n"));
    }

    @Test
    public void readsTheDataDirWhenTheExternalFileIsAbsent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write(new File(activity.getApplicationInfo().dataDir), base64("{\"appId\":\"data\"}"));

        assertEquals("data", HuoHuYunUtil.ReadBaseConfig(activity).getString("appId"));
    }

    @Test
    public void missingOrNotBase64JsonGivesNull() throws Exception {
        // Storage is removed and nothing is in the data dir, so no file is found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(HuoHuYunUtil.ReadBaseConfig(activity));

        File dataDir = new File(activity.getApplicationInfo().dataDir);
        // Valid Base64 that does not decode to JSON gives null, as do five characters that do not
        // form whole Base64 groups.
        write(dataDir, base64("not json"));
        assertNull(HuoHuYunUtil.ReadBaseConfig(activity));
        write(dataDir, "abcde");
        assertNull(HuoHuYunUtil.ReadBaseConfig(activity));
    }
}
