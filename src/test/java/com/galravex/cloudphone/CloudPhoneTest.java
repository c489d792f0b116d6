/*
 * Robolectric tests of the cloud phone on a landscape screen, driven through the game's GN_ calls
 * and checked through its NG_ messages, views, toasts and a test server. launch records the
 * server's request log so served counts only requests made since then, and registers the cloud
 * phone game whose fields (tips, unread count, minutes needed, time slot) a test may change before
 * cloud() runs the init. ball() combines launch and cloud and waits for the float popup. idleFor
 * advances the main looper's clock and then lets the game idle, which the timed behaviour
 * (collapse, tip hiding) needs. finish tears the cloud SDK down after each test so no state
 * carries into the next.
 */
package com.galravex.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galravex.cloudphone.callback.CloudPhoneInitCallback;
import com.galravex.cloudphone.view.CloudPhoneFloatPopup;
import com.galravex.lib.db.statistics.StatisticsSql;
import com.galravex.statistics.StatisticsTest;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.storage.CloudPhoneState;
import standin.CloudPhoneRoutes;
import standin.StatisticsRoutes;

/** The cloud phone from the game (on a landscape phone's screen): init, the float ball and its tips, the pages and their bridge, the exit guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class CloudPhoneTest {
    /**
     * The channel uid, jwt and id here match those the no-config test passes to init directly.
     */
    private static final String CLOUD = "{\"mode\":\"cloud\",\"channelUid\":\"u1\",\"channelJwt\":\"jwt-u1\",\"channelId\":\"1\",\"channelType\":1}";
    /**
     * The app id of the cloud phone's own statistics, used to tell its events apart from the
     * game's.
     */
    private static final String STATS_APP = "cloudphone_security";

    private Game game;
    private Activity activity;
    private CloudPhoneRoutes.Game server;
    private List<String> before;

    private void launch(Game launched) {
        game = launched;
        activity = game.top();
        server = CloudPhoneRoutes.game("cp-1001", "1001", "cp-key-1001");
        // A copy of the request log at launch; served counts only what comes after it.
        before = game.server.requests();
    }

    /** The SDK inited and cloud mode selected by the game; the cloud phone's init result is back. */
    private void cloud() throws Exception {
        game.call("GN_SDKinit", "{\"gameId\":\"1001\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");
        game.call("GN_selectGameMod", CLOUD);
        // Init is asynchronous, so this waits up to 5 s for the result message.
        assertNotNull(game.waitFor(() -> game.message("NG_CloudPhoneInitResult"), 5000));
    }

    /** A game whose server shows the ball at once (no minutes online needed). */
    private CloudPhoneFloatPopup ball() throws Exception {
        launch(Game.launch());
        cloud();
        assertNotNull(game.waitFor(() -> ball(game).isShowing(), 5000));
        return ball(game);
    }

    private static CloudPhoneFloatPopup ball(Game game) {
        // Looked up from the current top activity each time, so a test always checks the popup of
        // the activity showing now.
        return CloudPhoneFloatPopup.getInstance(game.top());
    }

    @After
    public void finish() {
        // activity stays null when a test failed before launch, and then there is nothing to tear
        // down.
        if (activity != null) {
            SDKCloudPhoneManager.INSTANCE.finishCloudSDK(activity);
        }
    }

    private void idleFor(long ms) {
        // Runs the delayed main-thread tasks due within ms, then lets the game settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        game.idle();
    }

    /** How many of that request the server took since the game was launched. */
    private long served(String request) {
        // Counts log entries after the launch copy that equal the exact "METHOD path" string;
        // after ball() a single init gives 1 for "POST /cloudphone/sdk/init".
        return game.server.requests().subList(before.size(), game.server.requests().size()).stream().filter(request::equals).count();
    }

    private static int x(CloudPhoneFloatPopup ball) {
        // x comes from the window layout params of the popup's root view: 0 is flush with the left
        // edge, and a negative value puts part of the ball off screen.
        return ((WindowManager.LayoutParams) ball.getContentView().getRootView().getLayoutParams()).x;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch because
        // obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private WebView web(String id) {
        return (WebView) game.view(id);
    }

    @Test
    public void theGamesEventsGoToTheCloudPhonesStatisticsOnlyOnceItIsInited() throws Exception {
        launch(Game.launch());
        // This event is sent before the cloud phone is initialised, and the check below shows it
        // never reaches the statistics.
        game.call("GN_SendGameInfo", "{\"eventName\":\"c_game_info\",\"data\":{\"stage\":\"menu\"}}");
        cloud();
        game.call("GN_SendGameInfo", "{\"eventName\":\"c_game_info\",\"data\":{\"stage\":\"boss\"}}");
        assertNotNull(game.waitFor(() -> StatisticsRoutes.events("c_game_info").stream()
                .filter(e -> e.toString().contains("boss")).findFirst().orElse(null), 10000));
        assertFalse(StatisticsRoutes.events("c_game_info").toString().contains("menu"));
    }

    @Test
    public void initInitsStatisticsTheServerAndTheCloudSdkThenShowsTheBallOnce() throws Exception {
        CloudPhoneFloatPopup ball = ball();
        JSONObject result = game.message("NG_CloudPhoneInitResult");
        assertTrue(result.getBoolean("success"));
        assertEquals("popup CloudPhoneFloatPopup", game.screenName());
        assertEquals(1, served("POST /cloudphone/sdk/init"));
        assertEquals(1, served("GET /cloudphone/sdk/onlineTime"));
        assertEquals(server.gameId, CloudPhoneState.INSTANCE.getGameId());
        assertNotNull(CloudPhoneState.loginResultBean.getToken());

        // the cloud phone's own statistics app reports the init
        assertNotNull(game.waitFor(() -> StatisticsRoutes.events("c_user_coverage").stream()
                .filter(e -> STATS_APP.equals(e.optString("appid"))).findFirst().orElse(null), 10000));

        // once inited, a second init is no call at all
        game.messages().clear();
        game.call("GN_selectGameMod", CLOUD);
        // A condition that is never true makes waitFor a plain 300 ms wait, giving any
        // asynchronous call time to happen.
        game.waitFor(() -> false, 300);
        assertEquals(1, served("POST /cloudphone/sdk/init"));
        assertNull(game.message("NG_CloudPhoneInitResult"));
        assertTrue(ball.isShowing());
    }

    /** A game packaged without the cloud phone's config asset. */
    public static class NoConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // Returns a fresh AssetManager without the app's assets, so the config asset cannot be
            // found.
            return new AssetManager();
        }
    }

    @Test
    public void withoutTheConfigAssetInitFailsWith400AndAsksNothingOfTheServer() throws Exception {
        launch(Game.launch());
        long inits = served("POST /cloudphone/sdk/init");
        // A bare activity outside the game; init is called directly with the same credentials as
        // CLOUD.
        Activity activity = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        List<String> told = new ArrayList<>();
        SDKCloudPhoneManager.INSTANCE.init(activity, "u1", "jwt-u1", "1", 1, new CloudPhoneInitCallback() {
            @Override
            public void initSuccess() {
                told.add("success");
            }

            @Override
            public void initError(int code, String msg) {
                told.add(code + " " + msg);
            }

            @Override
            public void payment(String data) {
            }
        });
        game.waitFor(() -> false, 300);
        // The callback gets code 400 with its message, and the toast shows a different text.
        assertEquals(List.of("400 请检查配置文件是否存在，参数是否配置！"), told);
        assertEquals("请检查SDK配置文件是否存在，参数是否配置", ShadowToast.getTextOfLatestToast());
        // The init request count is unchanged, so the failure happens before anything is sent.
        assertEquals(inits, served("POST /cloudphone/sdk/init"));
    }

    @Test
    public void theBallCollapsesAfterTheDelaySnapsToTheNearerEdgeAndATapOpensTheCloudPhonePage() throws Exception {
        CloudPhoneFloatPopup ball = ball();
        Rect frame = new Rect();
        // The visible frame's width is the screen width used below for edge snapping.
        game.top().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int width = frame.width();
        View icon = ball.getContentView().findViewById(R.id.floatIv);
        // Half the icon's width is how far the collapsed ball sits past the edge.
        int half = icon.getWidth() / 2;

        // shown whole at the left edge; after the server's delay (3 s) half of it hides
        idleFor(2500);
        // At 2.5 s the ball is still whole; by 4 s in total the 3 s delay has passed and x becomes
        // -half.
        assertEquals(0, x(ball));
        idleFor(1500);
        assertEquals(-half, x(ball));

        // held (it comes out whole), dragged to the right half and let go: the right edge, half hidden
        touch(icon, MotionEvent.ACTION_DOWN, 5, 100);
        // Holding the ball brings it fully back on screen before the drag.
        idleFor(300);
        assertEquals(0, x(ball));
        touch(icon, MotionEvent.ACTION_MOVE, width * 3 / 4f, 100);
        touch(icon, MotionEvent.ACTION_UP, width * 3 / 4f, 100);
        idleFor(1000);
        // Released at three quarters of the width, nearer the right edge, it snaps there half
        // hidden: for a width of 800 and an icon 60 wide, x is 770.
        assertEquals(width - half, x(ball));

        // and back to the left half: the left edge
        touch(icon, MotionEvent.ACTION_DOWN, width - 5, 100);
        idleFor(300);
        touch(icon, MotionEvent.ACTION_MOVE, width / 4f, 100);
        touch(icon, MotionEvent.ACTION_UP, width / 4f, 100);
        idleFor(1000);
        // Released at a quarter of the width, nearer the left edge, it snaps back to -half.
        assertEquals(-half, x(ball));

        // a tap: the cloud phone page (with the H5 server's Referer and the client version), counted by the server
        touch(icon, MotionEvent.ACTION_DOWN, 5, 100);
        // A down and an up at the same point with no move between them count as a tap, not a drag.
        touch(icon, MotionEvent.ACTION_UP, 5, 100);
        idleFor(500);
        assertEquals("popup UserCloudPhonePop", game.screenName());
        WebView page = web("userCloudPhoneWeb");
        String h5 = game.server.url("/cloudphone/h5");
        assertEquals(h5 + "/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(h5 + "/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("3.0.7", shadowOf(page).getLastAdditionalHttpHeaders().get("x-client-version"));
        CloudPhoneRoutes.User user = CloudPhoneRoutes.userByToken(CloudPhoneState.loginResultBean.getToken());
        // The server counts the click asynchronously, so this waits for the counter to reach 1.
        assertNotNull(game.waitFor(() -> user.clicks.get() == 1, 5000));
    }

    @Test
    public void theTipStripShowsUpToTheDailyCapAndHidesItselfAfterItsSeconds() throws Exception {
        CloudPhoneFloatPopup ball = ball();
        View strip = ball.getContentView().findViewById(R.id.tipsLayout);
        TextView tips = ball.getContentView().findViewById(R.id.tipsTv);
        // the first of the day (2 a day, 5 s each) comes with the ball, in the server's words
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(server.tipsText, tips.getText().toString());
        // 6 s is past the 5 s display time, so the strip has hidden itself.
        idleFor(6000);
        assertEquals(View.GONE, strip.getVisibility());

        // The game's own tip is the second of the day, still within the cap of 2, so it shows with
        // the game's text.
        game.call("GN_showTipsView", "{\"tips\":\"新活动上线\"}");
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("新活动上线", tips.getText().toString());
        idleFor(6000);
        assertEquals(View.GONE, strip.getVisibility());

        // A third tip is over the daily cap: the strip stays hidden and the text keeps the
        // previous tip.
        game.call("GN_showTipsView", "{\"tips\":\"第三次\"}");
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals("新活动上线", tips.getText().toString());
    }

    @Test
    public void theUnreadBadgeShowsTheServersCountAndFollowsThePage() throws Exception {
        launch(Game.launch());
        // Set before cloud() so the init responses carry an unread count of 3.
        server.unreadMsgNum = 3;
        cloud();
        assertNotNull(game.waitFor(() -> ball(game).isShowing(), 5000));
        TextView badge = ball(game).getContentView().findViewById(R.id.msgSizeTv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        SDKCloudPhoneManager.INSTANCE.showUserCloudPhoneWindow();
        game.idle();
        // The page's JavaScript bridge controls the badge directly: hide, then show with a new
        // count.
        game.js("UserCloudPhoneJS", "hideUnReadMsgView");
        assertEquals(View.GONE, badge.getVisibility());
        game.js("UserCloudPhoneJS", "showUnReadMsgView", "5");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
    }

    @Test
    public void thePageOpensTheCustomerCentreInPortraitAndItsBackTellsThePage() throws Exception {
        ball();
        SDKCloudPhoneManager.INSTANCE.showUserCloudPhoneWindow();
        game.idle();
        WebView cloudPage = web("userCloudPhoneWeb");

        game.js("UserCloudPhoneJS", "showUserCustomerWindow");
        assertEquals("popup UserCustomerPop", game.screenName());
        assertEquals(CloudPhoneState.loginResultBean.getH5CustomerUrl(), shadowOf(web("userCustomerWeb")).getLastLoadedUrl());
        // The customer page forces portrait; closing it restores sensor landscape and runs
        // customerFullScreenExit on the cloud phone page, in that order.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.top().getRequestedOrientation());

        game.view("webBackIv").performClick();
        game.idle();
        assertEquals("popup UserCloudPhonePop", game.screenName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.top().getRequestedOrientation());
        assertEquals("javascript:customerFullScreenExit()", shadowOf(cloudPage).getLastEvaluatedJavascript());
    }

    @Test
    public void withoutACustomerCentreAddressThePageOnlyToasts() throws Exception {
        launch(Game.launch());
        // The server sends no customer centre address, so the page request only shows a toast and
        // the screen stays the same.
        server.customerCentre = false;
        cloud();
        assertNotNull(game.waitFor(() -> ball(game).isShowing(), 5000));
        SDKCloudPhoneManager.INSTANCE.showUserCloudPhoneWindow();
        game.idle();

        game.js("UserCloudPhoneJS", "showUserCustomerWindow");
        assertEquals("未获取到H5客服链接", ShadowToast.getTextOfLatestToast());
        assertEquals("popup UserCloudPhonePop", game.screenName());
    }

    /** Back pressed in the game: the exit guide when the server's switch and today's count allow, shown once its page has loaded. */
    private WebView guide() throws InterruptedException {
        // Robolectric loads no pages, so the test calls onPageFinished through the shadow's client
        // itself; the guide page stays GONE until then.
        game.back();
        assertNotNull(game.waitFor(() -> "popup CloudsdkGuidePop".equals(game.screenName()), 5000));
        WebView page = web("userCloudGuideWeb");
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(game.server.url("/cloudphone/h5/guide.html"), shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        return page;
    }

    @Test
    public void backShowsTheExitGuideUnderTheDailyCapThenTheGameExits() throws Exception {
        ball();
        Activity activity = game.top();
        guide();
        // finishGuidePop closes only the guide: the ball is back on top and the game keeps
        // running.
        game.js("UserCloudPhoneJS", "finishGuidePop");
        assertEquals("popup CloudPhoneFloatPopup", game.screenName());
        assertFalse(activity.isFinishing());

        // one a day: the next back ends the game
        game.back();
        assertNotNull(game.waitFor(activity::isFinishing, 5000));
    }

    @Test
    public void theGameClosedUnderTheExitGuideTakesTheGuideDownWithTheBall() throws Exception {
        ball();
        WebView page = guide();
        // Finishing the activity under the guide detaches the guide's page along with the ball.
        game.top().finish();
        game.idle();
        assertFalse(page.isAttachedToWindow());
    }

    @Test
    public void theExitGuidesExitButtonEndsTheGame() throws Exception {
        ball();
        Activity activity = game.top();
        guide();
        // exitGame finishes the activity at once, without waiting.
        game.js("UserCloudPhoneJS", "exitGame");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageOpensAPortraitPageWithRetryAndBack() throws Exception {
        ball();
        SDKCloudPhoneManager.INSTANCE.showUserCloudPhoneWindow();
        game.idle();
        String url = game.server.url("/cloudphone/h5/portrait.html");

        game.js("UserCloudPhoneJS", "showPortraitFullPop", url);
        assertEquals("popup PortraitFullPop", game.screenName());
        WebView page = web("portraitFullWeb");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.top().getRequestedOrientation());

        // a failed load shows the retry label; a tap on it loads the page again
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        View retry = game.view("errorMsgTv");
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Tapping the retry label hides it and reloads the page exactly once.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(1, shadowOf(page).getReloadInvocations());

        game.view("webBackIv").performClick();
        game.idle();
        assertEquals("popup UserCloudPhonePop", game.screenName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.top().getRequestedOrientation());
    }

    @Test
    public void thePagesEventsWaitForTheCloudPhonesStatisticsThenGoOut() throws Exception {
        // the statistics server does not know the cloud phone's app yet: its init fails
        StatisticsRoutes.app(STATS_APP, "another-key", "aliyun");
        try {
            launch(StatisticsTest.initedGame());
            game.call("GN_selectGameMod", CLOUD);
            assertNotNull(game.waitFor(() -> ball(game).isShowing(), 5000));
            SDKCloudPhoneManager.INSTANCE.showUserCloudPhoneWindow();
            game.idle();
            game.js("UserCloudPhoneJS", "eventDataReport", "c_cloudphone_page_view", "{\"page\":\"list\"}");
            // While the statistics init fails, the page's event is kept in StatisticsSql under
            // STATS_APP instead of being sent.
            assertNotNull(game.waitFor(() -> StatisticsSql.INSTANCE.query(STATS_APP) > 0, 5000));

            // the game runs again, now that the server knows the app: what waited goes out
            StatisticsRoutes.app(STATS_APP, "cloudphone-key_security", "aliyun");
            // Ends the first run so the next launch starts the SDK again from scratch.
            org.cocos2dx.cpp.SDKUtil.onDestroy();
            launch(Game.launch());
            cloud();
            assertNotNull(game.waitFor(() -> ball(game).isShowing(), 5000));
            JSONObject event = game.waitFor(() -> StatisticsRoutes.events("c_cloudphone_page_view").stream()
                    .filter(e -> STATS_APP.equals(e.optString("appid"))).findFirst().orElse(null), 15000);
            assertNotNull(event);
            // The event properties sit under the key "properities", spelled as the record has it.
            assertEquals("list", event.getJSONObject("properities").getString("page"));
            assertNotNull(game.waitFor(() -> !StatisticsRoutes.events("c_hoverball_display").isEmpty(), 15000));
        } finally {
            // Puts the registration back even if an assertion fails, so later tests see the right
            // key.
            StatisticsRoutes.app(STATS_APP, "cloudphone-key_security", "aliyun");
        }
    }

    @Test
    public void minutesOnlineCountedByTheTimerShowTheBallOnceTheServersNeedIsMet() throws Exception {
        launch(Game.launch());
        server.showIconNeedMinute = 10;
        cloud();
        // The online time is fetched asynchronously after init; the ball stays hidden because 10
        // minutes are needed.
        assertNotNull(game.waitFor(() -> CloudPhoneState.INSTANCE.getOnlineTime(), 5000));
        assertFalse(ball(game).isShowing());

        // the timer's ticks, 5 minutes each
        new OnlineTimeTask(game.top(), CloudPhoneState.loginResultBean).run();
        game.waitFor(() -> false, 300);
        // One 5-minute tick gives 5 of the 10 minutes needed, so the ball is still hidden.
        assertFalse(ball(game).isShowing());
        new OnlineTimeTask(game.top(), CloudPhoneState.loginResultBean).run();
        assertNotNull(game.waitFor(() -> ball(game).isShowing(), 5000));
        // After the second tick, both the stored count and the server's count reach 10.
        assertEquals(10, game.top().getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).getInt("KEY_SDK_ONLINE_TIME", 0));
        assertEquals(10, CloudPhoneRoutes.userByToken(CloudPhoneState.loginResultBean.getToken()).onlineMinute);
        assertEquals(2, served("GET /cloudphone/sdk/onlineTime"));
    }

    @Test
    public void withinTheServersTimeSlotThePollingCheckShowsTheBallWithoutTheMinutes() throws Exception {
        launch(Game.launch());
        server.showIconNeedMinute = 10;
        LocalTime now = LocalTime.now();
        // The slot runs from one minute before to two minutes after the current time, with seconds
        // zeroed.
        server.timeSlotToShow = now.minusMinutes(1).withSecond(0) + "-" + now.plusMinutes(2).withSecond(0);
        // Within a minute or so of midnight the window would wrap past midnight, so the whole day
        // is used instead.
        if (now.isBefore(LocalTime.of(0, 1)) || now.isAfter(LocalTime.of(23, 57))) {
            server.timeSlotToShow = "00:00-23:59";
        }
        cloud();
        assertNotNull(game.waitFor(() -> ball(game).isShowing(), 5000));
        // The ball is shown through the nonOnlineTime check, which is asked once, and no minutes
        // are counted on the server.
        assertEquals(1, served("GET /cloudphone/sdk/nonOnlineTime"));
        assertEquals(0, CloudPhoneRoutes.userByToken(CloudPhoneState.loginResultBean.getToken()).onlineMinute);
        assertEquals("特殊时段", SDKCloudPhoneManager.INSTANCE.getSdkIconShowReportDesc());
    }
}
