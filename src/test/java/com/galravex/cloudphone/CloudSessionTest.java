/*
 * Drives a whole cloud phone session through the Game harness and checks what the SDK does.
 * start() inits the SDK in cloud mode, waits for the float popup (login done), opens the user's
 * cloud phone page and calls its startCloudPhone bridge until CloudPlayerActivity is on top. Each
 * test then clicks the player's menu views, calls CloudSdk or the JS bridge, and checks server
 * requests, statistics events, popups and CloudPhoneState. served() counts only requests made
 * after the `before` snapshot taken in start(). finish() runs after every test and clears the
 * manager's pops, because SDKCloudPhoneManager.INSTANCE outlives a test.
 */
package com.galravex.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galravex.cloudphone.view.CloudPhoneFloatPopup;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import sdk.storage.CloudPhoneState;
import standin.CloudPhoneRoutes;
import standin.StatisticsRoutes;

/** A cloud phone session started from the cloud phone page: the player and its menu, the SDK's messages, data, screenshots, teardown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class CloudSessionTest {
    /**
     * GN_selectGameMod payload choosing cloud mode; its channelJwt is what the started session's
     * game config carries as its token.
     */
    private static final String CLOUD = "{\"mode\":\"cloud\",\"channelUid\":\"u2\",\"channelJwt\":\"jwt-u2\",\"channelId\":\"1\",\"channelType\":1}";

    private Game game;
    private Activity activity;
    /**
     * Routes for game 1001; tests switch failGuide and guideCodes on it to steer the
     * connection-failure guide.
     */
    private CloudPhoneRoutes.Game server;
    /**
     * The route-side user behind the login token; setting phone makes the user bound or unbound
     * for the AFK button.
     */
    private CloudPhoneRoutes.User user;
    /**
     * Request count when start() is about to open the page; served() ignores everything before it.
     */
    private int before;

    /** The game inits the cloud phone, opens its page and starts device 9001 from it. */
    private CloudPlayerActivity start() throws Exception {
        game = Game.launch();
        activity = game.top();
        server = CloudPhoneRoutes.game("cp-1001", "1001", "cp-key-1001");
        // Drops the stored check state, so a check saved in an earlier test cannot skip this
        // session's back-to-game dialog.
        activity.getSharedPreferences("xqhy_cp_SDK", 0).edit().remove("xqhy_check_state").commit();
        game.call("GN_SDKinit", "{\"gameId\":\"1001\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");
        game.call("GN_selectGameMod", CLOUD);
        // The float popup shows once login is done, so loginResultBean has a token to resolve the
        // user on the next line.
        assertNotNull(game.waitFor(() -> CloudPhoneFloatPopup.getInstance(game.top()).isShowing(), 5000));
        user = CloudPhoneRoutes.userByToken(CloudPhoneState.loginResultBean.getToken());
        // Every session starts with an unbound user, which is why the AFK button shows the bind
        // reward.
        user.phone = null;
        // Taken before the page opens, so the page's own guide fetches count in served().
        before = game.server.requests().size();
        SDKCloudPhoneManager.INSTANCE.showUserCloudPhoneWindow();
        game.idle();
        // Cleared so diversionHandled() can tell when this session's diversion answer has set the
        // list again.
        CloudPhoneState.INSTANCE.setErrorCodeList(null);
        // Arguments in bridge order: user, device 9001, instance, the name the copy icon copies,
        // and region "3", which the SDK later reports as region 3.
        game.js("UserCloudPhoneJS", "startCloudPhone", "fox-1", "9001", "1", "inst-1", "云手机一号", "dev-1", "3",
                "cloud.example", "client-token", "client-secret");
        // Polls up to 5 s; waitFor gives null on timeout, so assertNotNull fails the test there.
        assertNotNull(game.waitFor(() -> game.top() instanceof CloudPlayerActivity, 5000));
        return (CloudPlayerActivity) game.top();
    }

    /** Waits until start's own diversion answer is handled (it sets the code list), so it can't land on a test's set-up. */
    private void diversionHandled() throws Exception {
        // Returns once the list is non-null again after start() cleared it.
        assertNotNull(game.waitFor(() -> CloudPhoneState.INSTANCE.getErrorCodeList(), 5000));
    }

    @After
    public void finish() {
        // Null when start() never ran or failed before launch; only a launched game has an SDK to
        // finish.
        if (activity != null) {
            SDKCloudPhoneManager.INSTANCE.finishCloudSDK(activity);
        }
        // the session's pops live on in the manager; a later test starts without them
        SDKCloudPhoneManager manager = SDKCloudPhoneManager.INSTANCE;
        // Each pop is dismissed before its field is nulled, so no window stays up behind the next
        // test.
        if (manager.getMCloudGameAfkWebPop$security() != null) {
            manager.getMCloudGameAfkWebPop$security().dismissPopWindow();
        }
        if (manager.getMcloudGameFailedPop$security() != null) {
            manager.getMcloudGameFailedPop$security().dismissPopWindow();
        }
        if (manager.getMcloudGameFailedConfigurationWebPop$security() != null) {
            manager.getMcloudGameFailedConfigurationWebPop$security().dismissPopWindow();
        }
        manager.setMCloudGameAfkWebPop$security(null);
        manager.setMcloudGameFailedPop$security(null);
        manager.setMcloudGameFailedConfigurationWebPop$security(null);
        // Resets the flag together with the pops, so the next session decides afresh whether the
        // configuration page shows.
        manager.setShowFailedConfigurationWebPop$security(false);
    }

    /**
     * Counts exact "METHOD path" entries after the snapshot; with before = 12 and 15 requests,
     * only the last 3 are searched.
     */
    private long served(String request) {
        List<String> all = game.server.requests();
        return all.subList(before, all.size()).stream().filter(request::equals).count();
    }

    private View menu(CloudPlayerActivity player, int id) {
        return player.findViewById(id);
    }

    private void click(View view) {
        // Idling after the click runs the work it posted, so asserts see its result.
        view.performClick();
        game.idle();
    }

    @Test
    public void startFromThePageFetchesTheGuidesAndOpensThePlayerWithTheMenu() throws Exception {
        CloudPlayerActivity player = start();
        // Both guides must be fetched exactly once for one start, not once per screen.
        assertNotNull(game.waitFor(() -> served("GET /cloudphone/sdk/diversionInfo") == 1 && served("GET /cloudphone/sdk/afkInfo") == 1, 5000));
        // gameConfig is Base64 JSON; decoding it shows which device and token the session connects
        // with.
        JSONObject config = new JSONObject(new String(Base64.decode(CloudSdk.getInstance().session().gameConfig, Base64.NO_WRAP), "UTF-8"));
        assertEquals("9001", config.getString("userPhoneId"));
        assertEquals("jwt-u2", config.getString("token"));
        assertEquals(3L, CloudSdk.getInstance().getCurrentDeviceRegionId());
        assertTrue(CloudPhoneState.INSTANCE.isConsoleShown());
        // the AFK button as the server set it: default label, the bind reward of a user without a phone
        assertNotNull(game.waitFor(() -> menu(player, R.id.ll_afk).getVisibility() == View.VISIBLE, 5000));
        assertEquals("高端挂机", ((TextView) menu(player, R.id.tv_afk)).getText().toString());
        assertEquals("绑定送1天", ((TextView) menu(player, R.id.tv_free)).getText().toString());

        // The copy icon puts the instance name, not the device id, on the clipboard.
        click(menu(player, R.id.cpCopyIc));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("云手机一号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void restartAsksThenRebootsAndTheProgressIsReported() throws Exception {
        CloudPlayerActivity player = start();
        // Restart first asks; only the dialog's ok goes on.
        click(menu(player, R.id.restartLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.okTv));
        assertFalse(dialog.isShowing());
        // The reboot is reported asynchronously, so the test polls for an event naming device 9001
        // for up to 10 s.
        JSONObject restart = game.waitFor(() -> StatisticsRoutes.events("c_restart_cloudphone").stream()
                .filter(e -> e.toString().contains("9001")).findFirst().orElse(null), 10000);
        assertNotNull(restart);
    }

    @Test
    public void backToGameAsksUntilTheBoxIsCheckedThenStopsAtOnce() throws Exception {
        CloudPlayerActivity player = start();
        click(menu(player, R.id.backGameLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes only the dialog; the session runs on.
        click(dialog.findViewById(R.id.cancelTv));
        assertFalse(player.isFinishing());

        click(menu(player, R.id.backGameLayout));
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.promptCheck)).setChecked(true);
        click(dialog.findViewById(R.id.okTv));
        assertTrue(player.isFinishing());
        // Going back ends the SDK session, not just the activity.
        assertNull(CloudSdk.getInstance().session());

        // the saved check: the next session's back stops without a dialog
        game.js("UserCloudPhoneJS", "startCloudPhone", "fox-1", "9001", "1", "inst-1", "云手机一号", "dev-1", "3",
                "cloud.example", "client-token", "client-secret");
        assertNotNull(game.waitFor(() -> game.top() instanceof CloudPlayerActivity, 5000));
        CloudPlayerActivity second = (CloudPlayerActivity) game.top();
        // Remembered so the equality below proves no new dialog was built.
        Dialog last = ShadowDialog.getLatestDialog();
        click(menu(second, R.id.backGameLayout));
        assertTrue(second.isFinishing());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    /** The WebView reports a failed load of the page itself, or of an image on it. */
    private static void failLoad(WebView web, boolean page) {
        String url = shadowOf(web).getLastLoadedUrl();
        // An image fail swaps the last path segment, so ".../h5/afk.html" becomes
        // ".../h5/logo.png" and differs from the page.
        Uri failed = Uri.parse(page ? url : url.substring(0, url.lastIndexOf('/') + 1) + "logo.png");
        // The proxy answers isForMainFrame with `page` and every other call, such as getUrl, with
        // the failed address.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("isForMainFrame") ? page : failed);
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
    }

    @Test
    public void afkOpensTheAfkPageForABoundUserElseTheBindPageAndStops() throws Exception {
        CloudPlayerActivity player = start();
        // Waits for the console guide, so the AFK button has its server data before it is clicked.
        assertNotNull(game.waitFor(() -> CloudPhoneState.INSTANCE.getDeviceConsoleGuide(), 5000));
        // A bound user gets the AFK page in a pop over the player.
        user.phone = "13800000000";
        click(menu(player, R.id.ll_afk));
        assertNotNull(game.waitFor(() -> SDKCloudPhoneManager.INSTANCE.getMCloudGameAfkWebPop$security() != null
                && SDKCloudPhoneManager.INSTANCE.getMCloudGameAfkWebPop$security().isShowing(), 5000));
        WebView afk = (WebView) game.view("gameWebFailed");
        assertEquals(game.server.url("/cloudphone/h5/afk.html"), shadowOf(afk).getLastLoadedUrl());
        // one of its images fails: the page stays; the page itself failing closes it
        failLoad(afk, false);
        assertTrue(SDKCloudPhoneManager.INSTANCE.getMCloudGameAfkWebPop$security().isShowing());
        failLoad(afk, true);
        assertFalse(SDKCloudPhoneManager.INSTANCE.getMCloudGameAfkWebPop$security().isShowing());

        // An unbound user is sent out of the player to the bind page on the cloud phone pop
        // instead.
        user.phone = null;
        click(menu(player, R.id.ll_afk));
        assertNotNull(game.waitFor(() -> player.isFinishing(), 5000));
        game.idle();
        assertEquals("popup UserCloudPhonePop", game.screenName());
        assertEquals(game.server.url("/cloudphone/h5/bindPhone.html"), shadowOf((WebView) game.view("userCloudPhoneWeb")).getLastLoadedUrl());
    }

    @Test
    public void aFailedConnectionShowsTheGuideOfAKnownCodeElseTheFailedPop() throws Exception {
        start();
        // Lets start's own diversion answer land first, so it cannot refill the list cleared
        // below.
        diversionHandled();
        server.failGuide = true;
        // For failure type 2, codes 1001 and 1002 have a guide page.
        server.guideCodes.put(2, Arrays.asList(1001, 1002));
        // no list yet: it is fetched first, then the failed connection is matched against it
        CloudPhoneState.INSTANCE.setErrorCodeList(null);
        int diversions = (int) served("GET /cloudphone/sdk/diversionInfo");
        // The code is taken from the message text: 1002 is in the list for type 2, so its guide
        // opens with "?code=1002".
        CloudSdk.getInstance().failConnect(2, "connect failed: 1002");
        game.idle();
        assertNotNull(game.waitFor(() -> SDKCloudPhoneManager.INSTANCE.getMcloudGameFailedConfigurationWebPop$security() != null
                && SDKCloudPhoneManager.INSTANCE.getMcloudGameFailedConfigurationWebPop$security().isShowing(), 5000));
        // Exactly one extra fetch: the cleared list was loaded again before matching.
        assertEquals(diversions + 1, served("GET /cloudphone/sdk/diversionInfo"));
        assertEquals(game.server.url("/cloudphone/h5/error.html") + "?code=1002",
                shadowOf((WebView) game.view("gameWebFailed")).getLastLoadedUrl());

        // the page's exit closes the guide and the player
        game.js("UserCloudPhoneJS", "exitCloudPhone", "1");
        assertFalse(SDKCloudPhoneManager.INSTANCE.getMcloudGameFailedConfigurationWebPop$security().isShowing());
        assertFalse(game.top() instanceof CloudPlayerActivity);
    }

    @Test
    public void aFailedConnectionWithAnUnknownCodeShowsTheFailedPopWithTheCloudsText() throws Exception {
        start();
        diversionHandled();
        server.failGuide = true;
        // Only 1001 has a guide, so code 77 falls back to the failed pop.
        server.guideCodes.put(2, Arrays.asList(1001));
        CloudPhoneState.INSTANCE.setErrorCodeList(null);
        CloudSdk.getInstance().failConnect(2, "connect failed: 77");
        assertNotNull(game.waitFor(() -> SDKCloudPhoneManager.INSTANCE.getMcloudGameFailedPop$security() != null
                && SDKCloudPhoneManager.INSTANCE.getMcloudGameFailedPop$security().isShowing(), 5000));
        // The failed pop shows the SDK's own message as the reason.
        assertEquals("connect failed: 77", ((TextView) game.view("tv_game_failed_reason")).getText().toString());
        // No failGuide request: an unmatched code never asks the server for a guide.
        assertEquals(0, served("GET /cloudphone/sdk/failGuide"));
    }

    @Test
    public void theGamesDataIsPostedAndAnsweredItsEventsReportedAndTheCloudPhonesPaymentReachesTheGame() throws Exception {
        start();
        // The game's data goes to the server, whose reply comes back to the game as
        // NG_sendDataToSDKResult.
        game.call("GN_sendDataToSDK", "{\"level\":7}");
        JSONObject result = game.waitFor(() -> game.message("NG_sendDataToSDKResult"), 5000);
        assertTrue(result.getBoolean("success"));
        assertEquals(1, new JSONObject(result.getString("data")).getInt("received"));
        assertEquals(7, new JSONObject(user.gameData.get(0)).getInt("level"));

        // A game event with its data reaches statistics under the event name the game gave.
        game.call("GN_SendGameInfo", "{\"eventName\":\"c_game_info\",\"data\":{\"stage\":\"boss\"}}");
        assertNotNull(game.waitFor(() -> StatisticsRoutes.events("c_game_info").stream()
                .filter(e -> e.toString().contains("boss")).findFirst().orElse(null), 10000));

        // pay returns false and hands the order on; it reaches the game as NG_CloudPhonePayment
        // with the payload unchanged.
        assertFalse(CloudSdk.getInstance().pay("{\"order\":\"o-1\"}"));
        game.idle();
        assertEquals("{\"order\":\"o-1\"}", game.waitFor(() -> game.message("NG_CloudPhonePayment"), 5000).getString("data"));
    }

    @Test
    public void anH5PostReachesItsAddressAndScreenshotsArePutEveryInterval() throws Exception {
        start();
        // The path is joined to the base address; the route files the post under "score".
        SDKCloudPhoneManager.INSTANCE.sendPostRequest(game.server.url(""), "/cloudphone/h5api/score", "{\"score\":5}");
        assertNotNull(game.waitFor(() -> CloudPhoneRoutes.h5Posts.get("score"), 5000));
        assertEquals(5, CloudPhoneRoutes.h5Posts.get("score").get(0).getInt("score"));

        // the page asks once the player is left: the device runs on, its last frame is put; a device not running gets none
        CloudPhoneRoutes.screenshots.remove("9001");
        CloudPhoneRoutes.screenshots.remove("9002");
        // Back leaves the player for the cloud phone page, whose bridge asks for shots.
        game.back();
        assertEquals("popup UserCloudPhonePop", game.screenName());
        game.js("UserCloudPhoneJS", "notifyScreenshots", "9002", game.server.url("/cloudphone/screenshot/9002"), "client-token", "client-secret", "fox-1");
        game.js("UserCloudPhoneJS", "notifyScreenshots", "9001", game.server.url("/cloudphone/screenshot/9001"), "client-token", "client-secret", "fox-1");
        game.idle();
        assertNotNull(game.waitFor(() -> CloudPhoneRoutes.screenshots.get("9001"), 5000));
        // Moves the main looper's clock 30 s on, so the repeating upload fires at least once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(game.waitFor(() -> CloudPhoneRoutes.screenshots.get("9001").size() >= 2, 5000));
        byte[] jpeg = CloudPhoneRoutes.screenshots.get("9001").get(0);
        // Byte 1 of a JPEG's start marker is 0xD8, so the frame was uploaded as a JPEG.
        assertEquals(0xd8, jpeg[1] & 0xff);
        // 9002 is not the running device, so it gets no upload at all.
        assertNull(CloudPhoneRoutes.screenshots.get("9002"));
    }

    @Test
    public void finishClosesThePlayerAndTheSdk() throws Exception {
        CloudPlayerActivity player = start();
        // The same call finish() makes after each test; here its effects are checked.
        SDKCloudPhoneManager.INSTANCE.finishCloudSDK(activity);
        game.idle();
        assertTrue(player.isFinishing());
        assertNull(CloudSdk.getInstance().session());
        // Cleared init state means the next use must init the SDK again.
        assertFalse(SDKCloudPhoneManager.INSTANCE.getInitSuccess$security());
    }

    @Test
    public void theGameEndedFromTheExitGuideStopsTheCloudPhoneAndExitsThePayModule() throws Exception {
        start();
        // Starts the repeating upload whose end is checked at the bottom.
        SDKCloudPhoneManager.INSTANCE.notifyScreenshot("9001", game.server.url("/cloudphone/screenshot/9001"),
                "client-token", "client-secret", "fox-1");
        assertNotNull(game.waitFor(() -> CloudPhoneRoutes.screenshots.get("9001"), 5000));
        // back: the player, the cloud phone page, then in the game the exit guide, and its exit
        game.back();
        game.back();
        game.back();
        assertNotNull(game.waitFor(() -> "popup CloudsdkGuidePop".equals(game.screenName()), 5000));
        // Cleared so the log search below sees only what exitGame logs.
        ShadowLog.clear();
        game.js("UserCloudPhoneJS", "exitGame");
        // exitGame closes every screen of the game.
        assertTrue(game.stack.isEmpty());
        assertFalse(SDKCloudPhoneManager.INSTANCE.getInitSuccess$security());
        assertNull(CloudSdk.getInstance().session());
        // the pay module's exit looks for its cloud bridge to unregister
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("com.cloud.bridge.BridgeManager")));
        int shots = CloudPhoneRoutes.screenshots.get("9001").size();
        // A minute of looper time would hold several uploads if the loop were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The condition never holds; this only gives background threads 500 ms to run before the
        // count is read.
        game.waitFor(() -> false, 500);
        assertEquals(shots, CloudPhoneRoutes.screenshots.get("9001").size());
    }
}
