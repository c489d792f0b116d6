/*
 * Tests the ad and attribution reporters as the game drives them. One group builds APKs with a zip
 * comment or a signing block and checks the channel fields read at launch. Another launches with
 * SDK_TRIPARTITE and its keys set, and checks which library's static recorder was configured or
 * logged a missing-key message. Further tests cover the AppLog device register and its retry, and
 * the game's login, role and custom events reaching each library. The last checks that kept pay
 * orders are verified at init. @Before clears each library's static recorders, and @After restores
 * the routes, the platform and the order table.
 */
package com.galravex.tripartite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.easyndk.classes.AndroidNDKHelper;
import com.galravex.apm.ApmManager;
import apm.sdk.core.common.InitStatus;
import com.galravex.lib.db.pay.PayOrderBean;
import com.galravex.lib.db.pay.PayOrderSql;
import com.galravex.lib.network.net.HttpConstant;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.analytics.MobclickAgent;
import com.galravex.lib.db.login.PasswordLoginBean;
import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.login.SDKLoginManager;
import com.galravex.login.LoginConstants;
import java.util.ArrayList;
import standin.LoginRoutes;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AdRoutes;
import app.events.DeviceIdCache;
import tracker.applog.AppLog;
import tracker.applog.AppLogHolder;
import vendor.game.report.session.UserSession;
import vendor.sdk.hume.channel.ChannelConfig;
import vendor.sdk.packer.channel.reader.apk.helper.ApkChannelReader;

/** The ad and attribution reporters, from the game: channel at launch, SDK init by the auth's switch, events. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The four SDK_TRIPARTITE values this class selects.
     */
    private static final String[] PLATFORMS = {"tiktok", "kuaishou", "gdt", "umeng"};

    @Before
    public void fresh() {
        // The library classes keep their config and events in static fields. Clearing them means
        // each test's asserts see only its own launches.
        TurboAgent.config = null;
        UMConfigure.isInit = false;
        MobclickAgent.events.clear();
        TurboAgent.events.clear();
        GDTAction.userActionSetId = null;
        GDTAction.actions.clear();
        AppLogHolder.initialized = false;
        AppLogHolder.instance.params = null;
        AppLogHolder.instance.events.clear();
        DeviceIdCache.setCachedDeviceId(null);
        ShadowLog.clear();
    }

    @After
    public void reset() {
        // Restores ad permission for app "1001" and a working device register, and deletes every
        // kept order. Without this, a failing test would leave state behind for the next one.
        AdRoutes.allowAds("1001", true);
        AdRoutes.registerDown = false;
        HttpConstant.SDK_TRIPARTITE = "";
        for (PayOrderBean row : PayOrderSql.INSTANCE.query()) {
            PayOrderSql.INSTANCE.delete(row.getOrder());
        }
    }

    /** The launch and SDK init, the shipped config naming platform (with its keys or without). */
    private static Game inited(String platform, boolean keys) throws Exception {
        // Resets the status so that waiting for DONE below waits for this launch's init.
        ApmManager.setInitStatus(InitStatus.UNKNOWN);
        Game game = Game.launch();
        AndroidNDKHelper.callFromGame("GN_SDKinit", new JSONObject().put("gameId", "77").put("channelId", "1")
                .put("baseUrl", game.server.url("")));
        // the config's values, as the shipped xqhy_sdk_config.json would hold them; the auth has not come yet
        String key = keys ? "k-1" : "";
        HttpConstant.SDK_TRIPARTITE = platform;
        // The chained assignments give all four key fields "k-1", or all "", and all four channel
        // or name fields "c-1", or all "". Whichever platform is named therefore sees both values
        // or neither.
        HttpConstant.SDK_JL_KEY = HttpConstant.SDK_KS_KEY = HttpConstant.SDK_GDT_ID = HttpConstant.SDK_UM_KEY = key;
        HttpConstant.SDK_JL_CHANNEL = HttpConstant.SDK_KS_NAME = HttpConstant.SDK_GDT_KEY = HttpConstant.SDK_UM_CHANNEL = keys ? "c-1" : "";
        assertNotNull(game.waitFor(() -> ApmManager.initStatus() == InitStatus.DONE, 5000));
        return game;
    }

    private static String log() {
        // Joins every captured log message with newlines, so a single contains check covers all
        // launches since the last ShadowLog.clear.
        return ShadowLog.getLogs().stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    // ---- channel ------------------------------------------------------------------------------

    /** A zip with, before its central directory, an APK Signing Block of the given (id, value) pairs. */
    private static File apk(String comment, Object... pairs) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The zip holds one small entry. A non-null comment is written at the end of the
        // end-of-central-directory record.
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            if (comment != null) zip.setComment(comment);
        }
        byte[] z = zipped.toByteArray();
        File file = File.createTempFile("app", ".apk");
        // With no pairs, the plain zip is written as it is.
        if (pairs.length == 0) {
            Files.write(file.toPath(), z);
            return file;
        }
        // The end-of-central-directory record is 22 fixed bytes followed by the comment. For
        // example, comment "cmt-9" (5 bytes) would place it at length minus 27.
        int eocd = z.length - 22 - (comment == null ? 0 : comment.getBytes(StandardCharsets.UTF_8).length);
        ByteBuffer e = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 16 in that record holds where the central directory starts. The signing block is
        // inserted there.
        int cd = e.getInt(eocd + 16);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        // Each pair becomes an 8-byte length, a 4-byte id and the value bytes. The length counts
        // id and value, so "gdt-3" gives 4+5=9, and 17 bytes are written.
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] v = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
            block.write(ByteBuffer.allocate(12 + v.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(4 + v.length).putInt((Integer) pairs[i]).put(v).array());
        }
        // The size covers the pairs plus the trailing 8-byte size and the 16-byte magic (24). The
        // leading size field is not counted, hence the extra 8 when allocating.
        long size = block.size() + 24;
        ByteBuffer sig = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: size, pairs, size repeated, and the signing-block magic, which must end directly
        // before the central directory.
        sig.putLong(size).put(block.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(z.length + sig.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // Copies the entries, then the block, then the central directory and end record, now
        // shifted by the block's length.
        out.put(z, 0, cd).put(sig.array()).put(z, cd, z.length - cd);
        // The end record has moved by sig.capacity(), so its offset field is found there and
        // rewritten to the new start of the central directory. For the two pairs used below (both
        // pairs' bytes plus 24, plus 8), this points past the inserted block.
        out.putInt(eocd + sig.capacity() + 16, cd + sig.capacity());
        Files.write(file.toPath(), out.array());
        return file;
    }

    private static void launchFrom(String sourceDir) {
        // Clears the cached channel, the config flag and the three channel fields so this launch
        // reads the file again and unread fields stay "".
        ApkChannelReader.cachedChannel = null;
        ChannelConfig.initialized = false;
        HttpConstant.SDK_AD_CHANNEL = HttpConstant.SDK_PROMOTE_INFO = HttpConstant.SDK_PROMOTE_GDT = "";
        // The reader takes the APK path from the application's sourceDir. null stands for an app
        // with no file.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = sourceDir;
        Game.launch();
    }

    @Test
    public void launchReadsTheChannelTheApkCarries() throws Exception {
        String old = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
        try {
            // The first pair's JSON value supplies hume_channel_id for SDK_PROMOTE_INFO. The
            // second pair's value fills both SDK_PROMOTE_GDT and SDK_AD_CHANNEL.
            launchFrom(apk(null, 0x68756d65, "{\"hume_channel_id\":\"hume-7\"}", -2012129793, "gdt-3").getPath());
            assertEquals("hume-7", HttpConstant.SDK_PROMOTE_INFO);
            assertEquals("gdt-3", HttpConstant.SDK_PROMOTE_GDT);
            assertEquals("gdt-3", HttpConstant.SDK_AD_CHANNEL);

            // no signing block: the zip comment
            launchFrom(apk("cmt-9").getPath());
            assertEquals("cmt-9", HttpConstant.SDK_AD_CHANNEL);
            assertEquals("", HttpConstant.SDK_PROMOTE_INFO);

            // a plain APK, and none at all: no channel
            launchFrom(apk(null).getPath());
            assertEquals("", HttpConstant.SDK_AD_CHANNEL);
            launchFrom(null);
            assertEquals("", HttpConstant.SDK_AD_CHANNEL);
        } finally {
            // Restores the real sourceDir so later launches read the usual APK.
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = old;
        }
    }

    // ---- init ---------------------------------------------------------------------------------

    @Test
    public void aLaunchPreInitsUmengWithTheShippedConfigsKey() throws Exception {
        // the APK's xqhy_sdk_config.json naming umeng, with its key and channel
        JSONObject config;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("xqhy_sdk_config.json")) {
            // Starts from the shipped config and overrides only the platform, key and channel, so
            // the rest of the file stays valid for the launch.
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .put("SDK_TRIPARTITE", "umeng").put("SDK_UM_KEY", "um-1").put("SDK_UM_CHANNEL", "c-1");
        }
        File apk = File.createTempFile("assets", ".apk");
        // The entry goes under assets/ so the zip can be loaded as ApkAssets and serve the config
        // through the AssetManager.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk.toPath()))) {
            zip.putNextEntry(new ZipEntry("assets/xqhy_sdk_config.json"));
            zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        ApkAssets[] shipped = assets.getApkAssets();
        ApkAssets[] configured = Arrays.copyOf(shipped, shipped.length + 1);
        configured[shipped.length] = ApkAssets.loadFromPath(apk.getPath());
        // The extra ApkAssets is added after the shipped ones. The asserts below show that the
        // launch read this overriding config.
        assets.setApkAssets(configured, true);
        // Nulled so the assert can only pass if the launch set the key.
        UMConfigure.appKey = null;
        try {
            Game.launch();
        } finally {
            // Runs in finally so the shipped assets come back even if the launch throws.
            assets.setApkAssets(shipped, true);
        }
        assertEquals("um-1", UMConfigure.appKey);
        assertEquals("c-1", UMConfigure.channel);
    }

    @Test
    public void initStartsThePlatformTheConfigNames() throws Exception {
        // Each inited call is a fresh launch with another platform named. Only that platform's
        // recorder is checked after it.
        inited("kuaishou", true);
        assertEquals("k-1", TurboAgent.config.appId);
        assertEquals("c-1", TurboAgent.config.appName);
        assertTrue(TurboAgent.events.contains("active"));

        inited("gdt", true);
        assertEquals("k-1", GDTAction.userActionSetId);
        assertTrue(GDTAction.started);
        assertTrue(GDTAction.actions.contains("START_APP"));

        inited("tiktok", true);
        assertEquals("k-1", AppLogHolder.instance.params.appId);
        assertEquals("applog_stats", AppLogHolder.instance.params.dbName);

        inited("umeng", true);
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void noKeysOrNoSwitchStartsNothing() throws Exception {
        // All four platforms launch with empty keys and channels. The log is only cleared in
        // @Before, so all four missing-key messages are checked together.
        for (String platform : PLATFORMS) {
            inited(platform, false);
        }
        String log = log();
        assertTrue(log, log.contains("巨量AppID或巨量Channel为空,请在配置文件添加"));
        assertTrue(log, log.contains("快手AppID或快手appName为空,请在配置文件添加"));
        assertTrue(log, log.contains("广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加"));
        assertTrue(log, log.contains("友盟AppKey或友盟channel为空,请在配置文件添加"));

        // Turns off ad permission for app "1001" in the auth. Clearing the log limits the check to
        // this launch, where the keys are present but nothing starts.
        AdRoutes.allowAds("1001", false);
        ShadowLog.clear();
        inited("kuaishou", true);
        assertTrue(log(), log().contains("三方模块没有权限,请联系运营获取权限"));
        // These rely on @Before having nulled them, since this test's first loop launched with
        // empty keys.
        assertNull(TurboAgent.config);
        assertNull(GDTAction.userActionSetId);
        assertNull(AppLogHolder.instance.params);
    }

    // ---- AppLog device register ---------------------------------------------------------------

    private static boolean hasIds(AppLog log) {
        // A device counts as registered only when did, iid and ssid are all non-empty.
        return !log.getDid().isEmpty() && !log.getIid().isEmpty() && !log.getSsid().isEmpty();
    }

    private static long registers(Game game) {
        // Counts every request to the device-register path, whatever its method or query.
        return game.server.requests().stream().filter(r -> r.contains("/service/2/device_register/")).count();
    }

    @Test
    public void appLogInitRegistersTheDeviceAndKeepsItsIds() throws Exception {
        AppLog log = AppLogHolder.instance;
        Game game = inited("tiktok", true);
        assertNotNull(game.waitFor(() -> hasIds(log), 5000));
        String did = log.getDid(), iid = log.getIid(), ssid = log.getSsid();
        long registers = registers(game);

        // the next launch has the ids it kept and registers again only after 12 hours
        AppLogHolder.initialized = false;
        DeviceIdCache.setCachedDeviceId(null);
        inited("tiktok", true);
        assertEquals(List.of(did, iid, ssid), List.of(log.getDid(), log.getIid(), log.getSsid()));
        // The sleep gives a new register request time to arrive. An unchanged count afterwards
        // shows that none was sent.
        Thread.sleep(300);
        assertEquals(registers, registers(game));
    }

    @Test
    public void aRegisterAnswerWithoutIdsKeepsNothingAndIsTriedAgain() throws Exception {
        AppLog log = AppLogHolder.instance;
        // With registerDown set, the register answer carries no ids. The SDK then logs
        // tt_fetch_did_error and keeps did and iid empty.
        AdRoutes.registerDown = true;
        Game game = inited("tiktok", true);
        long before = registers(game);
        assertNotNull(game.waitFor(() -> log.events.stream().anyMatch(e -> "tt_fetch_did_error".equals(e.optString("event"))), 5000));
        long failed = System.currentTimeMillis();
        assertEquals(List.of("", ""), List.of(log.getDid(), log.getIid()));

        // a device never registered tries again 2 s later
        AdRoutes.registerDown = false;
        assertNotNull(game.waitFor(() -> hasIds(log), 5000));
        String did = log.getDid();
        // At least one second passes between the failure and the ids arriving, which shows the
        // retry is delayed.
        assertTrue(System.currentTimeMillis() - failed > 1000);
        // Exactly one more register request: the single retry that succeeded.
        assertEquals(before + 1, registers(game));
        // the event that waited for the ids went out with them
        assertNotNull(game.waitFor(() -> AdRoutes.appLogEvents.stream().anyMatch(e -> did.equals(e.optString("device_id"))
                && "tt_fetch_did_error".equals(e.optJSONObject("event").optString("event"))), 5000));
    }

    // ---- events from the game -----------------------------------------------------------------

    /** GN_accountLogin, then a new account on the register screen. */
    private static void register(Game game, String name) throws Exception {
        // Resets the login state and deletes every saved account, so the account login opens the
        // password screen and the register path can be taken.
        LoginConstants.INSTANCE.setLogin(false);
        SDKLoginManager.INSTANCE.setClipboardToken(null);
        LoginRoutes.oneKey(0, 0, 1);
        for (PasswordLoginBean account : new ArrayList<>(PasswordLoginSql.INSTANCE.query())) {
            PasswordLoginSql.INSTANCE.delete(account.getAccount());
        }
        File env = new File(RuntimeEnvironment.getApplication().getFilesDir(), "env.json");
        // Writes an empty JSON object to env.json only when the file is missing.
        if (!env.exists()) Files.write(env.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        game.call("GN_accountLogin", "{}");
        game.waitFor(() -> game.top() instanceof com.galravex.login.view.PasswordLoginActivity, 5000);
        game.view("tv_register").performClick();
        game.waitFor(() -> game.top() instanceof com.galravex.login.view.PasswordRegisterActivity, 5000);
        ((TextView) game.view("et_account")).setText(name);
        ((TextView) game.view("et_password")).setText("abc123");
        ((TextView) game.view("et_again_password")).setText("abc123");
        ((CompoundButton) game.view("checkbox")).setChecked(true);
        game.view("btn_register").performClick();
        // Registering logs the account in, which the game sees as an NG_accountLoginSuccess
        // message.
        assertNotNull(game.waitFor(() -> game.message("NG_accountLoginSuccess"), 5000));
    }

    private static void play(Game game) throws Exception {
        // A new role at level 1, a level change to 12 and one custom event. Each platform test
        // checks how these three reach its library.
        game.call("GN_onNewRole", "{\"role_id\":\"r-1\",\"role_name\":\"hero\",\"role_level\":\"1\",\"server_id\":\"s-1\"}");
        game.call("GN_onLevelChanged", "{\"role_id\":\"r-1\",\"role_name\":\"hero\",\"role_level\":\"12\",\"server_id\":\"s-1\"}");
        game.call("GN_ReportCustomEvent", "{\"name\":\"boss_killed\",\"boss\":\"dragon\"}");
    }

    private static JSONObject event(String name) {
        // Returns the params of the first AppLog event with this name. orElseThrow fails the test
        // when the event never arrived.
        return AppLogHolder.instance.events.stream().filter(e -> name.equals(e.optString("event"))).findFirst()
                .orElseThrow().optJSONObject("params");
    }

    @Test
    public void tiktokGetsTheGamesEventsAfterTheActiveCheck() throws Exception {
        // Cleared before each account flow, as at the second flow of the kuaishou/gdt test.
        HttpConstant.SDK_IS_REGISTER = false;
        Game game = inited("tiktok", true);
        register(game, "adplayer1");
        play(game);
        // Returns the event names once at least five are recorded, after the login, register and
        // the three play calls.
        List<String> events = game.waitFor(() -> {
            List<String> names = AppLogHolder.instance.events.stream().map(e -> e.optString("event")).collect(Collectors.toList());
            return names.size() >= 5 ? names : null;
        }, 5000);
        // the login goes straight on; the register waits for the active check's answer
        assertEquals(List.of("boss_killed", "create_gamerole", "log_in", "register", "update_level"), events.stream().sorted().collect(Collectors.toList()));
        JSONObject register = event("register");
        assertEquals("account", register.getString("method"));
        assertEquals(1, register.getInt("is_success"));
        assertEquals("r-1", event("create_gamerole").getString("gamerole_id"));
        assertEquals(12, event("update_level").getInt("level"));
        assertEquals("dragon", event("boss_killed").getString("boss"));
        assertTrue(game.server.requests().stream().anyMatch(r -> r.contains("/api/v1/tiktok/active")));
        // each event reached the AppLog server
        assertNotNull(game.waitFor(() -> AdRoutes.appLogEvents.stream()
                .anyMatch(e -> "boss_killed".equals(e.optJSONObject("event").optString("event"))), 5000));
    }

    @Test
    public void kuaishouAndGdtGetTheGamesEvents() throws Exception {
        HttpConstant.SDK_IS_REGISTER = false;
        Game game = inited("kuaishou", true);
        register(game, "adplayer2");
        play(game);
        // Entries naming AppActivity are dropped. The rest must arrive in exactly this order, each
        // role event tagged with the role name or level.
        assertEquals(List.of("active", "register", "create_role:hero", "upgrade_role:12", "key_path:boss_killed"),
                TurboAgent.events.stream().filter(e -> !e.contains("AppActivity")).collect(Collectors.toList()));

        HttpConstant.SDK_IS_REGISTER = false;
        game = inited("gdt", true);
        register(game, "adplayer3");
        play(game);
        // START_APP from init is excluded, leaving register, login, role, level and the custom
        // event in the order they were sent.
        List<String> actions = GDTAction.actions.stream().filter(a -> !a.equals("START_APP")).collect(Collectors.toList());
        assertEquals(5, actions.size());
        assertTrue(actions.get(0), actions.get(0).startsWith("REGISTER ") && actions.get(0).contains("\"method\":\"account\""));
        assertTrue(actions.get(1).startsWith("LOGIN "));
        assertTrue(actions.get(2), actions.get(2).contains("\"role\":\"hero\""));
        assertTrue(actions.get(3), actions.get(3).contains("\"level\":12"));
        assertEquals("boss_killed {\"boss\":\"dragon\"}", actions.get(4));
    }

    @Test
    public void umengKeepsTheUserOfItsLogin() throws Exception {
        HttpConstant.SDK_IS_REGISTER = false;
        Game game = inited("umeng", true);
        register(game, "adplayer4");
        // The uid in the game's login message is the user id UserSession kept for umeng.
        String uid = game.message("NG_accountLoginSuccess").getString("uid");
        assertEquals(uid, UserSession.getUserId());
        game.call("GN_onNewRole", "{\"role_id\":\"r-1\",\"role_name\":\"hero\",\"role_level\":\"1\",\"server_id\":\"s-1\"}");
        // register and login carry that uid as userid, and the new role carries its name.
        assertEquals(List.of("__register {\"userid\":\"" + uid + "\"}", "__login {\"userid\":\"" + uid + "\"}",
                "__create_role {\"role\":\"hero\"}"), MobclickAgent.events);
    }

    // ---- orders -------------------------------------------------------------------------------

    @Test
    public void initChecksTheOrdersKeptAndDropsStaleOnes() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        PayOrderSql.INSTANCE.insert("SO-fresh", format.format(new Date()), "p-60", "6.00");
        // One order dated now and one dated 3*86,400,000 ms, which is three days, earlier. Both
        // use the date format the check reads.
        PayOrderSql.INSTANCE.insert("SO-stale", format.format(new Date(System.currentTimeMillis() - 3 * 86_400_000L)), "p-60", "6.00");
        // orderChecks is not cleared between tests, so only the entries after this count belong to
        // this init.
        int asked = AdRoutes.orderChecks.size();
        Game game = inited("gdt", true);
        assertNotNull(game.waitFor(() -> AdRoutes.orderChecks.size() >= asked + 2, 5000));
        // The two checks can come in either order, so their order ids are sorted before comparing.
        List<String> orders = AdRoutes.orderChecks.subList(asked, asked + 2).stream().map(o -> o.optString("order")).sorted().collect(Collectors.toList());
        assertEquals(List.of("SO-fresh", "SO-stale"), orders);
        assertEquals("gdt", AdRoutes.orderChecks.get(asked).optString("platform_id"));
        assertEquals("移动支付", AdRoutes.orderChecks.get(asked).optString("pay_channel"));
        List<String> kept = PayOrderSql.INSTANCE.query().stream().map(PayOrderBean::getOrder).collect(Collectors.toList());
        // Both orders were checked, but only the fresh one remains in the table. The three-day-old
        // one was dropped.
        assertEquals(List.of("SO-fresh"), kept);
    }
}
