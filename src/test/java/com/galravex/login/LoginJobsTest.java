/*
 * End-to-end login tests. Each starts the game through LoginGame, makes the game-side calls
 * GN_accountLogin, GN_accountLogout and GN_requestRealName, drives the real login screens, and
 * checks the NG_ messages the game receives against the accounts LoginRoutes keeps on the local
 * server. Tests also check what the SDK persists: X-Token and xqhy_uid in the login preferences,
 * the PasswordLogin table, sp_account, and which screens remain on the activity stack. Several
 * tests restart the game to see how the next launch uses that saved state. Login state is static,
 * so an @After hook logs out whatever a test left logged in.
 */
package com.galravex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galravex.lib.db.GmDatabaseHelper;
import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.lib.network.net.domain.DomainConfigFactory;
import com.galravex.login.view.AutoLoginActivity;
import com.galravex.login.view.FastRegisterActivity;
import com.galravex.login.view.PasswordLoginActivity;
import com.galravex.login.view.PasswordRegisterActivity;
import com.galravex.login.view.RealNameActivity;
import com.galravex.login.view.WebViewActivity;

import org.cocos2dx.cpp.SDKUtil;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginRoutes;

/** The login jobs from the game's calls through the real screens to the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * restart() replaces this field, so it always refers to the current launch.
     */
    private LoginGame run;

    @After
    public void logOut() {
        LoginGame.logOut();
    }

    /**
     * Opens the password page, logs in with the agreement ticked, and returns the success message,
     * or null if none arrives within 5 s.
     */
    private JSONObject loginWithPassword(String account, String password) throws Exception {
        run.passwordPage();
        run.type("et_psw_login_account", account);
        run.type("et_psw_login_password", password);
        run.check("checkbox");
        run.click("btn_psw_login");
        return run.waitMessage("NG_accountLoginSuccess");
    }

    /** The password is in neither sp_account nor the PasswordLogin table as it was typed. */
    private static void assertKeptEncrypted(String password) {
        // getAll().toString() renders the map as {key=value, ...}. The check therefore needs a
        // password= entry whose text does not contain the typed password.
        String account = RuntimeEnvironment.getApplication().getSharedPreferences("sp_account", 0).getAll().toString();
        assertTrue(account, account.contains("password=") && !account.contains(password));
        // The table is read raw, bypassing PasswordLoginSql, whose query returns the password in
        // plain text as the abc123 assertions show.
        try (Cursor rows = GmDatabaseHelper.INSTANCE.openWritableDatabase().rawQuery("select password from PasswordLogin", null)) {
            while (rows.moveToNext()) {
                assertFalse(rows.getString(0).contains(password));
            }
        }
    }

    @Test
    public void firstLoginRegistersOnTheRegisterScreenAndKeepsThePasswordEncrypted() throws Exception {
        run = LoginGame.start();
        run.passwordPage();
        // Opening the password page has already fetched the one-key settings from the server.
        assertTrue(run.requests("/api/user/onekey/config") > 0);

        run.click("tv_register");
        run.waitTop(PasswordRegisterActivity.class);
        run.type("et_account", "player01");
        run.type("et_password", "abc123");
        run.type("et_again_password", "abc123");
        run.check("checkbox");
        run.click("btn_register");

        // Registering logs in at once. The success message carries the new account's uid and
        // token, and that token is saved as X-Token.
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        JSONObject account = LoginRoutes.account("player01");
        assertEquals(account.getString("uid"), success.getString("uid"));
        assertEquals(account.getString("token"), success.getString("token"));
        assertEquals(account.getString("token"), LoginGame.login().getString("X-Token", ""));
        // PasswordLoginSql gives the saved account back with its plain password.
        assertEquals("player01", PasswordLoginSql.INSTANCE.query().get(0).getAccount());
        assertEquals("abc123", PasswordLoginSql.INSTANCE.query().get(0).getPassword());
        // a new account is not real-named: its screen follows, the login screens are gone
        run.waitTop(RealNameActivity.class);
        // Exactly one screen from the login package remains open, the real-name one.
        assertEquals(1, run.game.stack.stream().filter(a -> a.getClass().getName().startsWith("com.galravex.login")).count());
        assertKeptEncrypted("abc123");

        // the saved account fills the password page and logs in again
        run.game.call("GN_accountLogout", "{}");
        // Earlier messages are cleared so the wait below can only see this new login's success.
        run.game.messages().clear();
        run.passwordPage();
        // The password field is filled in from the saved account.
        assertEquals("abc123", ((TextView) run.game.view("et_psw_login_password")).getText().toString());
        run.check("checkbox");
        run.click("btn_psw_login");
        assertEquals(account.getString("uid"), run.waitMessage("NG_accountLoginSuccess").getString("uid"));
        assertKeptEncrypted("abc123");
    }

    @Test
    public void passwordLoginWithTheSavedAccountAndAWrongPassword() throws Exception {
        run = LoginGame.start();
        // The account is made on the server directly, so this device has nothing saved for it.
        run.account("player02", "pass1234");
        // the server's login answer leaves bind_phone out
        LoginRoutes.bindPhoneSent(false);
        run.passwordPage();
        run.type("et_psw_login_account", "player02");
        run.type("et_psw_login_password", "wrong999");
        run.check("checkbox");
        run.click("btn_psw_login");

        JSONObject fail = run.waitMessage("NG_accountLoginFail");
        // The failure carries the server's WRONG_PASSWORD code. The page shows the matching toast,
        // sends no success and stays on top.
        assertEquals(LoginRoutes.WRONG_PASSWORD, fail.getInt("code"));
        assertEquals("账号或密码错误", run.toast("账号或密码错误"));
        assertNull(run.game.message("NG_accountLoginSuccess"));
        assertTrue(run.game.top() instanceof PasswordLoginActivity);

        // Only the password is retyped. The account and the ticked agreement remain from the first
        // try.
        run.type("et_psw_login_password", "pass1234");
        run.click("btn_psw_login");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("player02").getString("uid"), success.getString("uid"));
        assertEquals("player02", success.getString("userName"));
        // Login succeeds even though the answer lacks bind_phone. The password page closes within
        // 3 s, and the real-name screen follows because the account has no name set.
        assertNotNull(run.game.waitFor(() -> !(run.game.top() instanceof PasswordLoginActivity), 3000));
        assertEquals("player02", PasswordLoginSql.INSTANCE.query().get(0).getAccount());
        run.waitTop(RealNameActivity.class);
    }

    @Test
    public void nextLaunchLogsInWithTheSavedTokenUntilTheServerRefusesIt() throws Exception {
        run = LoginGame.start();
        run.account("player03", "pass1234");
        loginWithPassword("player03", "pass1234");

        // whatever text the player has copied
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Copied text that is not a token must not turn the next launch into a box login, which
        // isBox false below checks.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "see you at 8"));
        // restart keeps the saved token, so an empty login call logs in without any input.
        run = LoginGame.restart();
        run.game.call("GN_accountLogin", "{}");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("player03").getString("uid"), success.getString("uid"));
        assertFalse(success.getBoolean("isBox"));
        // AutoLoginActivity may show briefly but must close within 3 s, and no password page is
        // opened during this launch.
        assertNotNull(run.game.waitFor(() -> !(run.game.top() instanceof AutoLoginActivity), 3000));
        assertEquals(0, run.game.stack.stream().filter(a -> a instanceof PasswordLoginActivity).count());

        // the account logs in elsewhere: the token saved here is no longer good (and the one-key
        // settings name no business: no one-key login, the password page)
        run.account("player03", "pass1234", false);
        LoginRoutes.oneKey(1, 1, 1, null);
        // The server refuses the old token. The launch removes it from the preferences and falls
        // back to the password page without a success message.
        run = LoginGame.restart();
        run.game.call("GN_accountLogin", "{}");
        run.waitTop(PasswordLoginActivity.class);
        assertEquals("", LoginGame.login().getString("X-Token", ""));
        assertNull(run.game.message("NG_accountLoginSuccess"));
        // A further launch, with no token left, goes straight to the password page.
        run = LoginGame.restart();
        run.game.call("GN_accountLogin", "{}");
        run.waitTop(PasswordLoginActivity.class);
    }

    @Test
    public void oneKeyLoginWithTheSimsNumber() throws Exception {
        run = LoginGame.start();
        LoginRoutes.oneKey(1, 1, 1);
        // The permission, a ready SIM and a line number let the SDK read the phone number itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number("+8613800138000");

        run.game.call("GN_accountLogin", "{}");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        // The server keys the new account by the number without its +86 prefix and stores it as
        // mobile.
        JSONObject account = LoginRoutes.account("13800138000");
        assertEquals("13800138000", account.getString("mobile"));
        assertEquals(account.getString("uid"), success.getString("uid"));
        assertEquals(account.getString("token"), LoginGame.login().getString("X-Token", ""));
        // The whole one-key login ran without opening the password page.
        assertEquals(0, run.game.stack.stream().filter(a -> a instanceof PasswordLoginActivity).count());

        // one-key login offered on the password page instead of before it
        run.game.call("GN_accountLogout", "{}");
        LoginRoutes.oneKey(1, 0, 1);
        run.passwordPage();
        // The entry must become visible within 3 s. Clicking it logs in the same number's account,
        // as the uid check shows.
        assertNotNull(run.game.waitFor(() -> run.game.view("tv_question_").isShown(), 3000));
        run.game.messages().clear();
        run.click("tv_question_");
        assertEquals(account.getString("uid"), run.waitMessage("NG_accountLoginSuccess").getString("uid"));
    }

    @Test
    public void fastRegisterTakesTheServersAccountAndPassword() throws Exception {
        run = LoginGame.start();
        run.passwordPage();
        run.click("fastRegisterBtn");
        run.waitTop(FastRegisterActivity.class);
        EditText account = (EditText) run.game.view("et_account");
        // The server's generated name arrives asynchronously, so the test waits for the account
        // field to fill.
        assertNotNull(run.game.waitFor(() -> account.length() > 0 ? account : null, 5000));
        String name = account.getText().toString();
        String password = ((EditText) run.game.view("et_password")).getText().toString();
        // The account field is not editable, and the server has no such account until the player
        // registers it.
        assertFalse(account.isEnabled());
        assertNull(LoginRoutes.account(name));

        run.check("checkbox");
        run.click("btn_register");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(name, success.getString("userName"));
        assertEquals(LoginRoutes.account(name).getString("uid"), success.getString("uid"));
        // The password saved on the device is the one the screen showed.
        assertEquals(password, PasswordLoginSql.INSTANCE.query().get(0).getPassword());
        // the account's screenshot saved as a picture
        assertEquals("注册成功，当前账号信息已截图保存!", run.toast("注册成功，当前账号信息已截图保存!"));
        // Picks the image collection by whether external storage is mounted, and expects exactly
        // one PNG there, the screenshot.
        Uri images = Environment.getExternalStorageState().equals("mounted") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        try (Cursor pictures = RuntimeEnvironment.getApplication().getContentResolver().query(images, null, "mime_type = ?", new String[]{"image/png"}, null)) {
            assertEquals(1, pictures.getCount());
        }
    }

    @Test
    public void logoutFromTheGameClosesTheScreensAndTellsTheGame() throws Exception {
        run = LoginGame.start();
        run.account("player04", "pass1234");
        loginWithPassword("player04", "pass1234");
        // GN_requestRealName opens the real-name screen for the logged-in account.
        run.game.call("GN_requestRealName", "{}");
        Activity realName = run.waitTop(RealNameActivity.class);

        run.game.call("GN_accountLogout", "{}");
        // Logout is handled synchronously. The message is present without waiting, the login flag
        // is off, the open SDK screen is finishing, and the token and uid are cleared to empty.
        assertNotNull(run.game.message("NG_accountLogout"));
        assertFalse(LoginConstants.INSTANCE.isLogin());
        assertTrue(realName.isFinishing());
        assertEquals("", LoginGame.login().getString("X-Token", ""));
        assertEquals("", LoginGame.login().getString("xqhy_uid", ""));
    }

    @Test
    public void realNameIsCheckedByTheServerAndTheGameLearnsTheAgeStatus() throws Exception {
        run = LoginGame.start();
        run.account("player05", "pass1234");
        loginWithPassword("player05", "pass1234");
        run.game.call("GN_requestRealName", "{}");
        Activity realName = run.waitTop(RealNameActivity.class);

        run.type("et_real_name", "张三");
        run.type("et_id_card", "110101199003070010");
        run.click("btn_real_name");
        // The first ID number is refused with the toast shown, and the game gets no
        // NG_realNameResult.
        assertEquals("身份证号不正确", run.toast("身份证号不正确"));
        assertNull(run.game.message("NG_realNameResult"));

        // A number that differs only in the last digit is accepted. ADULT comes back to the game,
        // is stored with the name on the server account, and is saved as xqhy_age_status, and the
        // screen closes.
        run.type("et_id_card", "110101199003070011");
        run.click("btn_real_name");
        JSONObject result = run.waitMessage("NG_realNameResult");
        assertEquals(LoginRoutes.ADULT, result.getInt("ageStatus"));
        assertEquals("张三", LoginRoutes.account("player05").getString("name"));
        assertEquals(LoginRoutes.ADULT, LoginGame.login().getInt("xqhy_age_status", 0));
        assertTrue(realName.isFinishing());
    }

    @Test
    public void agreementsOpenTheWebViewAndTheAccountWindowShowsAfterLogin() throws Exception {
        run = LoginGame.start();
        run.account("player06", "pass1234");
        run.passwordPage();
        run.click("user_agreement");
        Activity web = run.waitTop(WebViewActivity.class);
        String url = DomainConfigFactory.INSTANCE.getDomainConfig(com.galravex.lib.network.net.domain.DomainType.DEFAULT).getUserResignPrivacy();
        // The agreement link opens WebViewActivity with the default domain's agreement URL, both
        // as the intent extra and as the page the WebView loaded.
        assertEquals(url, web.getIntent().getStringExtra("url"));
        assertEquals(url, shadowOf((WebView) run.game.view("webView")).getLastLoadedUrl());
        // Back returns to the password page, where the login continues.
        run.game.back();
        run.waitTop(PasswordLoginActivity.class);

        run.type("et_psw_login_account", "player06");
        run.type("et_psw_login_password", "pass1234");
        run.check("checkbox");
        run.click("btn_psw_login");
        run.waitMessage("NG_accountLoginSuccess");
        // the login screens close and the game comes back to the front
        run.game.waitFor(() -> run.game.stack.size() == 1, 3000);
        // The account window is awaited after SDKUtil.onResume, once only the game's activity is
        // left on the stack.
        SDKUtil.onResume();
        TextView window = run.game.waitFor(() -> {
            // game.view throws IllegalArgumentException while no view has that id, so the lambda
            // turns that into null and polling continues.
            try {
                return (TextView) run.game.view("tv_float_account");
            } catch (IllegalArgumentException e) {
                return null;
            }
        }, 3000);
        assertNotNull(window);
        // The window shows the logged-in account name.
        assertEquals("player06", window.getText().toString());
    }

    @Test
    public void aBoxTokenOnTheClipboardAtInitLogsIn() throws Exception {
        // The launch intent carries fromType, which LoginGame.start describes as what the box's
        // launch carries.
        run = LoginGame.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("fromType", 2));
        run.account("player07", "pass1234");
        String token = LoginRoutes.account("player07").getString("token");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The token is copied only after start, so the first init ran before it was on the
        // clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("token", token));
        // Init is called again so that the clipboard is read now that the token is on it.
        run.game.call("GN_SDKinit", "{\"gameId\":\"1001\",\"channelId\":\"1\",\"baseUrl\":\"" + run.game.server.url("") + "\"}");

        run.game.call("GN_accountLogin", "{}");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("player07").getString("uid"), success.getString("uid"));
        // The login is marked as a box login, the copied token becomes X-Token, and the clipboard
        // is emptied after use.
        assertTrue(success.getBoolean("isBox"));
        assertEquals(token, LoginGame.login().getString("X-Token", ""));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
