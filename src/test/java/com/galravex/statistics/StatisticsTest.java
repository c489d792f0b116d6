/*
 * Tests how the game's calls become statistics events. Every test begins with initedGame, which
 * resets the static SDK state, relaunches, clears stored rows and runs GN_SDKinit against the test
 * server until ApmManager reports DONE. The game then calls GN_* methods, and the tests read what
 * arrived through StatisticsRoutes and the server's request log. Role events become rows in
 * StatisticsSql, which are uploaded in a batch and deleted. Durations are driven by
 * ShadowSystemClock together with activity pause and resume.
 */
package com.galravex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galravex.apm.ApmManager;
import network.metrics.ApmConfig;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.bean.AccessAppInfo;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.statistics.StatisticsSql;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.statistics.bean.AuthBean;
import com.galravex.statistics.constant.StatisConstant;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apm.sdk.core.common.InitStatus;
import standin.StatisticsRoutes;

/** Statistics events from the game, through SDK init, the event store and the stand-in log stores. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Role payload shared by the role calls. Only role_level holds exactly "1" in quotes;
     * server_id is "s-1", whose quote is not directly before the 1. So ROLE.replace("\"1\"",
     * "\"2\"") changes only the level.
     */
    private static final String ROLE = "{\"server_id\":\"s-1\",\"server_name\":\"North\",\"role_id\":\"r-1\",\"role_name\":\"hero\",\"role_level\":\"1\"}";

    /** The game launched afresh (no app ids, rows or uploads left from before) and the SDK inited. */
    public static Game initedGame() throws Exception {
        // Setting the status back to UNKNOWN makes the wait at the end of setup see this launch's
        // init finish, not DONE left over from an earlier test.
        ApmManager.setInitStatus(InitStatus.UNKNOWN);
        ApmConfig.Holder.instance.sampled = false;
        // These are static fields and singletons, which keep their values between test methods
        // unless reset before the launch.
        StatisConstant.INSTANCE.exitGame();
        SDKConstant.DEFAULT_APP_ID = "";
        SDKConstant.MAIN_APP_ID = "";
        SDKConstant.accessAppInfo = null;
        GMSDKUtil.INSTANCE.setInitParameterMap(null);
        StatisticsRoutes.clear();
        Game game = Game.launch();
        // Removes the rows the query returns for app id "1001", with 1000 as its limit, so row
        // counts later in a test start from zero.
        StatisticsSql.INSTANCE.delete(StatisticsSql.INSTANCE.query(1000, "1001"));
        TrackLogSql.INSTANCE.delete();
        // The baseUrl points every SDK request at the test server, so token, event and upload
        // traffic can be counted there.
        game.call("GN_SDKinit", "{\"gameId\":\"77\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");
        // If init has not reached DONE within 5000 ms, setup fails here instead of in a later
        // assertion.
        assertNotNull(game.waitFor(() -> ApmManager.initStatus() == InitStatus.DONE, 5000));
        return game;
    }

    /**
     * Waits up to 10 s for at least atLeast events with this name and returns the current list
     * even if the wait ran out. A caller's get(0) then throws on an empty list.
     */
    private static List<JSONObject> events(Game game, String name, int atLeast) throws InterruptedException {
        game.waitFor(() -> StatisticsRoutes.events(name).size() >= atLeast, 10000);
        return StatisticsRoutes.events(name);
    }

    /**
     * Counts exact request-line matches. Tests take a count first and then wait for it to grow,
     * which shows that a new request was made.
     */
    private static long requests(Game game, String request) {
        return game.server.requests().stream().filter(request::equals).count();
    }

    @Test
    public void initSendsDeviceLoginOncePerAppIdToItsPlatform() throws Exception {
        Game game = initedGame();
        JSONObject login = events(game, "device_login", 1).get(0);
        assertEquals("1001", login.getString("appid"));
        assertEquals("aliyun", login.getString("platform"));
        // device_login carries no sdk_ver. The later tests show that field appears only on events
        // that were stored as rows.
        assertFalse(login.has("sdk_ver")); // sent at once, never stored

        long auths = requests(game, "POST /api/v1/app/stsToken");
        game.call("GN_SDKinit", "{\"gameId\":\"77\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");
        // The second init with the same app id asks for a token again. The size check further down
        // shows that it sends no second device_login for "1001".
        game.waitFor(() -> requests(game, "POST /api/v1/app/stsToken") > auths, 5000);

        // a second app, as the cloud phone inits its own
        StatisticsRoutes.app("2002", "key-2002", "tencent");
        List<AuthBean> told = new ArrayList<>();
        SDKConfigure.init(game.top(), "2002", "key-2002", "7", false, new SDKConfigure.InitCallback() {
            @Override
            public void onInitSuccess(AuthBean auth) {
                told.add(auth);
            }

            @Override
            public void onInitFailed(int code, String msg) {
            }
        });
        game.waitFor(() -> StatisticsRoutes.events("device_login").size() >= 2, 5000);
        // The condition never holds, so this is a plain 500 ms wait that gives a duplicate
        // device_login time to arrive before the count is checked.
        game.waitFor(() -> false, 500);

        List<JSONObject> logins = StatisticsRoutes.events("device_login");
        assertEquals(2, logins.size());
        assertEquals("2002", logins.get(1).getString("appid"));
        assertEquals("tencent", logins.get(1).getString("platform"));
        assertEquals("tencent", told.get(0).getPlatform());
        // The second app's init leaves MAIN_APP_ID as the first app's id.
        assertEquals("1001", SDKConstant.MAIN_APP_ID);
    }

    @Test
    public void roleEventsAreStoredThenUploadedInABatchAndDeleted() throws Exception {
        Game game = initedGame();
        game.call("GN_onUserIDUpdated", "{\"userId\":\"u-1\"}");
        game.call("GN_onNewRole", ROLE);
        game.call("GN_onEnterGame", ROLE);
        // Through the ROLE replace, this sends role_level "2", which role_task must carry.
        game.call("GN_onLevelChanged", ROLE.replace("\"1\"", "\"2\""));

        JSONObject created = events(game, "create_role", 1).get(0);
        JSONObject entered = events(game, "game_login", 1).get(0);
        JSONObject levelled = events(game, "role_task", 1).get(0);
        assertEquals("u-1", created.getJSONObject("user").getString("id"));
        assertEquals("r-1", created.getJSONObject("properities").getString("role_id"));
        assertEquals("s-1", entered.getJSONObject("properities").getString("servid"));
        assertEquals("2", levelled.getJSONObject("properities").getString("role_level"));
        for (JSONObject event : new JSONObject[]{created, entered, levelled}) {
            assertEquals("1.4.5.2", event.getString("sdk_ver")); // filled in as the row was stored
            assertEquals("1001", event.getString("appid"));
        }
        // query("1001") returns a row count here. Reaching zero shows that the rows were deleted
        // after the batch was uploaded.
        assertNotNull(game.waitFor(() -> StatisticsSql.INSTANCE.query("1001") == 0, 5000));
    }

    @Test
    public void storedRowsStayWhileUploadsFailAndGoOnceANewTokenIsHad() throws Exception {
        Game game = initedGame();
        game.call("GN_onUserIDUpdated", "{\"userId\":\"u-1\"}");
        events(game, "user_login", 1);
        // Lets the user_login row drain first, so the count of 1 below is only the role_task row.
        assertNotNull(game.waitFor(() -> StatisticsSql.INSTANCE.query("1001") == 0, 5000));

        // the token runs out, and the app's key no longer signs for a new one
        StatisticsRoutes.app("1001", "other-key", "aliyun");
        try {
            long auths = requests(game, "POST /api/v1/app/stsToken");
            game.call("GN_onLevelChanged", ROLE);
            // Waits for at least two new token requests, meaning the upload failed and the token
            // was asked for again more than once. The row must stay stored throughout.
            game.waitFor(() -> requests(game, "POST /api/v1/app/stsToken") > auths + 1, 10000);
            assertEquals(1, StatisticsSql.INSTANCE.query("1001"));
            assertTrue(StatisticsRoutes.events("role_task").isEmpty());
        } finally {
            // Runs in finally so the app's original key returns even if an assertion fails. With
            // it, the next token request succeeds and the single row is uploaded.
            StatisticsRoutes.app("1001", "security-app-key", "aliyun");
        }
        assertEquals(1, events(game, "role_task", 1).size());
        assertNotNull(game.waitFor(() -> StatisticsSql.INSTANCE.query("1001") == 0, 5000));
    }

    @Test
    public void customEventsAreBatchedButBasicTypesGoAtOnce() throws Exception {
        Game game = initedGame();
        // shop_open is a custom name and is stored and batched. oaid_error is a type the SDK sends
        // at once.
        game.call("GN_customRePortData", "{\"name\":\"shop_open\",\"page\":\"main\",\"items\":3}");
        game.call("GN_customRePortData", "{\"name\":\"oaid_error\",\"key\":\"from-game\"}");

        JSONObject shop = events(game, "shop_open", 1).get(0);
        assertEquals("main", shop.getJSONObject("properities").getString("page"));
        assertEquals(3, shop.getJSONObject("properities").getInt("items"));
        assertEquals("1.4.5.2", shop.getString("sdk_ver"));

        JSONObject basic = null;
        // The list may contain other oaid_error events, so the loop keeps only the one the game
        // sent, marked by key "from-game".
        for (JSONObject event : events(game, "oaid_error", 1)) {
            if ("from-game".equals(event.getJSONObject("properities").optString("key"))) {
                basic = event;
            }
        }
        assertNotNull(basic);
        // Sent at once without being stored, so it has no sdk_ver field.
        assertFalse(basic.has("sdk_ver"));
    }

    @Test
    public void gameDurationIsMeasuredBetweenPausesAndWhileInTheForeground() throws Exception {
        Game game = initedGame();
        game.call("GN_onUserIDUpdated", "{\"userId\":\"u-1\"}");
        game.call("GN_onEnterGame", ROLE);
        // roleAtt and the entries of the nested expandInfo object come back flattened into
        // game_duration's properties as role_att and guild.
        game.call("GN_SetExpandInfo", "{\"roleAtt\":\"900\",\"expandInfo\":{\"guild\":\"g-1\"}}");

        // Moves Robolectric's clock, so the pause that follows reports exactly 90 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        game.call("GN_Game_Duration_State", "{\"pause\":true}");
        JSONObject first = events(game, "game_duration", 1).get(0).getJSONObject("properities");
        assertEquals(90, first.getInt("duration"));
        assertEquals("r-1", first.getString("role_id"));
        assertEquals("900", first.getString("role_att"));
        assertEquals("g-1", first.getString("guild"));

        // paused by the game, a trip to the background counts nothing
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        background(game);
        foreground(game);
        game.call("GN_Game_Duration_State", "{\"pause\":false}");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // 30 s passed between the game's resume and the activity pause, and that is the duration
        // of the second event.
        background(game);
        assertEquals(30, events(game, "game_duration", 2).get(1).getJSONObject("properities").getInt("duration"));

        // Time spent between a pause and the next resume is not counted. The third event therefore
        // holds only the 12 s after foreground.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100)); // in the background: not counted
        foreground(game);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(12));
        background(game);
        assertEquals(12, events(game, "game_duration", 3).get(2).getJSONObject("properities").getInt("duration"));
        // Resumes the activity so it is not left paused at the end of the test.
        foreground(game);
    }

    @Test
    public void inTheBoxAppDurationRunsFromLoginUntilTheGameIsEntered() throws Exception {
        Game game = initedGame();
        // Marks the app as launched in a box whose id, "box-9", appears as boxid on app_duration.
        SDKConstant.accessAppInfo = new AccessAppInfo(true, true, "box-9");
        SDKConstant.IS_INIT_LOGIN = false; // the game's own login, which the game reports
        game.call("GN_onUserIDUpdated", "{\"userId\":\"u-1\"}");
        // The 40 s between the user-id update and GN_onEnterGame become the app_duration value.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        game.call("GN_onEnterGame", ROLE);

        JSONObject app = events(game, "app_duration", 1).get(0);
        assertEquals(40, app.getJSONObject("properities").getInt("duration"));
        assertEquals("box-9", app.getString("boxid"));
    }

    /**
     * Pauses the top activity through instrumentation, then idles so the work the pause queued
     * runs before the next assertion.
     */
    private static void background(Game game) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game.top());
        game.idle();
    }

    /**
     * The resume counterpart of background. The next foreground interval starts from the clock
     * value at this call.
     */
    private static void foreground(Game game) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game.top());
        game.idle();
    }
}
