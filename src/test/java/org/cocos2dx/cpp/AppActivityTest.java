/*
 * Drives AppActivity end to end through Game under Robolectric. Each test launches the activity as
 * the launcher would and sends JSON calls the way the game's native code does. It then checks what
 * comes back: messages sent to the game, files written, intents for other apps, dialogs, recorded
 * crash reports and process exits. Game holds the shared state: the activity stack, the outside
 * intents and the received messages. Every call and wait runs the main looper, so posted work and
 * started activities happen before the assertions read them.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.Display;

import com.easyndk.classes.ExitGuard;
import com.tencent.bugly.library.Bugly;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.UpdateRoutes;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Reads env.json from the activity's files directory; it throws when the file is absent or not
     * JSON, so callers wait for the file first.
     */
    private static JSONObject envFile(AppActivity activity) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(activity.getFilesDir(), "env.json").toPath())));
    }

    @Test
    public void launchWritesEnvWithBoxLoginAndTellsTheGame() throws Exception {
        // The extra fromType 2 is expected to come back as isBoxLogin 2, both in env.json and in
        // the envData of the launch notification.
        Game game = Game.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("fromType", 2));
        AppActivity activity = (AppActivity) game.top();
        assertSame(activity, SDKUtil.appActivity);
        File env = new File(activity.getFilesDir(), "env.json");
        // env.json may appear only after posted or background work, so waitFor polls for up to 5
        // s; on timeout it returns null, which assertNotNull turns into a failure.
        assertNotNull(game.waitFor(env::exists, 5000));
        assertEquals(2, envFile(activity).getInt("isBoxLogin"));

        game.call("GN_appLaunchNotify", "{}");
        JSONObject info = game.message("NG_recvData");
        assertEquals("com.galravex.security", info.getString("package"));
        assertEquals("Security", info.getString("packageName"));
        assertEquals("1", info.getString("channelId"));
        // envData arrives as a JSON string nested inside the message, so it is parsed a second
        // time.
        assertEquals(2, new JSONObject(info.getString("envData")).getInt("isBoxLogin"));
        // Only the presence of these keys is checked, since their values depend on the device the
        // test runs on.
        for (String key : Arrays.asList("srvlist", "versionCode", "network", "battery", "totalMemSizeInByte", "isEMU")) {
            assertTrue(key, info.has(key));
        }
    }

    @Test
    public void launchFromLauncherOverARunningGameStopsAtOnce() {
        Game game = Game.launch();
        Intent again = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), AppActivity.class.getName());
        org.robolectric.android.controller.ActivityController<AppActivity> second =
                Robolectric.buildActivity(AppActivity.class, again);
        // A second AppActivity that is not its task's root is what a launcher tap over a running
        // game creates; after its create the first instance must still be AppActivity.appActivity.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertSame(game.top(), AppActivity.appActivity);
    }

    @Test
    public void nativeStatusAndRotationReachTheGame() throws Exception {
        Game game = Game.launch();
        AppActivity activity = (AppActivity) game.top();
        game.call("GN_initNativeFunc", "{}");
        // The broadcast carries only EXTRA_LEVEL 57; idle delivers it to the receiver that
        // GN_initNativeFunc set up, which is expected to report battery 57.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        game.idle();
        assertEquals(57, game.message("NG_NativeStatusChanged").getInt("battery"));

        game.call("GN_SDKinit", "{}");
        // GN_SDKinit already sends a rotation message, so the later assertion relies on message()
        // returning the latest one.
        assertNotNull(game.message("NG_DeviceRotationChanged"));
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The display reports rotation 3 while the listener is handed 270 degrees directly; the
        // game is expected to get the display's rotation value 3, not the degrees.
        shadowOf(display).setRotation(3);
        activity.orientationListener.onOrientationChanged(270);
        game.idle();
        assertEquals(3, game.message("NG_DeviceRotationChanged").getInt("deviceRotation"));
    }

    @Test
    public void clipboardRoundTripAndEmptyClipboard() throws Exception {
        Game game = Game.launch();
        // With nothing copied yet, the content is expected to be an empty string rather than a
        // missing key.
        game.call("GN_getClipboardText", "{}");
        assertEquals("", game.message("NG_recvClipboardText").getString("content"));

        // A set call without content must not fail the call; the set that follows is what the read
        // must return.
        game.call("GN_setClipboardText", "{}");
        game.call("GN_setClipboardText", "{\"content\":\"room 42\"}");
        game.call("GN_getClipboardText", "{}");
        assertEquals("room 42", game.message("NG_recvClipboardText").getString("content"));
        ClipboardManager clipboard = (ClipboardManager) game.top().getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is also read from the platform ClipboardManager, so the value must have reached
        // the system clipboard.
        assertEquals("room 42", clipboard.getText().toString());
    }

    @Test
    public void coldRestartRelaunchesTheGameAndEndsTheProcess() throws Exception {
        Game game = Game.launch();
        AppActivity first = (AppActivity) game.top();
        // takeLastExit gives the exit status recorded since it was last taken, or null: a warm
        // restart must end nothing, while a cold one is expected to exit with 0.
        game.call("GN_restartGame", "{\"restartMode\":\"warm\"}");
        assertNull(ExitGuard.takeLastExit());
        game.call("GN_restartGame", "{\"restartMode\":\"cold\"}");
        assertEquals(Integer.valueOf(0), ExitGuard.takeLastExit());
        assertTrue(first.isFinishing());
        // Game.call cleared its stack on that exit, so the top is an AppActivity started by the
        // restart, not the finishing first one.
        assertTrue(game.top() instanceof AppActivity);
        assertFalse(game.top() == first);
    }

    @Test
    public void apkUpdateDownloadsAndStartsTheInstaller() throws Exception {
        Game game = Game.launch();
        game.call("GN_checkApkUpdate", "{}");
        // The first call, without apkVerUrl, must start nothing; the second points at the server's
        // version file, and its answer leads the code to fetch the package.
        game.call("GN_checkApkUpdate", "{\"apkVerUrl\":\"" + game.server.url("/game/version.json") + "\"}");
        // The installer intent targets no activity class of this app, so Game keeps it in outside;
        // the test polls up to 10 s for the first such intent.
        Intent install = game.waitFor(() -> game.outside.isEmpty() ? null : game.outside.get(0), 10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // The file named by the intent's data must hold exactly the bytes the server's update
        // routes hand out.
        assertTrue(Arrays.equals(UpdateRoutes.apk(), apk));
    }

    @Test
    public void apkUpdateFromABadAddressOffersARetry() throws Exception {
        Game game = Game.launch();
        // A version address the server does not answer must lead to a retry dialog with that exact
        // title, and no installer intent.
        game.call("GN_checkApkUpdate", "{\"apkVerUrl\":\"" + game.server.url("/missing/version.json") + "\"}");
        AlertDialog dialog = game.waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog(), 10000);
        assertTrue(dialog.isShowing());
        assertEquals("网络连接异常，请重试！", shadowOf(dialog).getTitle().toString());
        assertTrue(game.outside.isEmpty());
    }

    @Test
    public void buglyGetsTheGamesReportsAndUserData() throws Exception {
        Game game = Game.launch();
        game.call("GN_buglyUserData", "{\"key\":\"scene\",\"value\":\"battle\"}");
        // Bugly.getUserData and getReports read back what the calls recorded; the report is polled
        // for because it may be delivered after the call returns.
        assertEquals("battle", Bugly.getUserData().get("scene"));
        game.call("GN_buglyReport", "{\"msg\":\"lua error\",\"stack\":\"main.lua:7\"}");
        Bugly.Report report = game.waitFor(() -> Bugly.getReports().stream()
                .filter(r -> "lua error".equals(r.message)).findFirst().orElse(null), 5000);
        assertEquals("main.lua:7", report.stack);
    }

    @Test
    public void qqAndWeChatCallsOpenTheirApps() throws Exception {
        Game game = Game.launch();
        game.call("GN_startQQ", "{\"qq\":\"10001\"}");
        game.call("GN_joinQQ", "{\"qq\":\"10002\"}");
        game.call("GN_joinQQGroup", "{\"key\":\"abc\"}");
        game.call("GN_joinWXGroup", "{\"url\":\"https://example.invalid/g\"}");
        // None of the four intents targets an activity of this app, so all land in outside in call
        // order, and indices 0 to 3 match the four calls.
        assertEquals(4, game.outside.size());
        assertTrue(game.outside.get(0).getDataString().startsWith("mqqwpa://im/chat"));
        assertTrue(game.outside.get(0).getDataString().endsWith("uin=10001"));
        assertTrue(game.outside.get(1).getDataString().contains("uin=10002"));
        // The group key is expected percent-encoded inside a parameter, so k=abc shows up as
        // k%3Dabc.
        assertTrue(game.outside.get(2).getDataString().endsWith("k%3Dabc"));
        assertEquals("https://example.invalid/g", game.outside.get(3).getDataString());
    }
}
