/*
 * Drives the login tests the way a device would. Each start clears the login singletons and static
 * flags that a new process would not have, launches the game with a launch intent, and calls
 * GN_SDKinit against the game's local server. A LoginGame wraps the launched Game and offers
 * helpers that find views by id name, type, tick, click or tap, and then let the main looper idle.
 * Other helpers wait a few seconds for screens, dialogs, messages and toasts. Server accounts come
 * from LoginRoutes or from posting straight to the register path, as another device would.
 */
package com.galravex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galravex.lib.db.login.PasswordLoginBean;
import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.lib.network.net.HttpConstant;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.LoginRoutes;

/** The game launched and its SDK inited, as a device runs it, for the login jobs. */
final class LoginGame {
    final Game game;

    private LoginGame(Game game) {
        this.game = game;
    }

    /** A fresh start of the program (the login state of an earlier run in this JVM is gone, as in a new process). */
    static LoginGame start() throws Exception {
        // The launcher intent is the one a tap on the home-screen icon sends.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** A fresh start by that launch (the box's carries fromType). */
    static LoginGame start(Intent launch) throws Exception {
        // Before launch, the server's one-key settings and its bind_phone answer are set to the
        // values every test starts from.
        resetProcess();
        LoginRoutes.oneKey(0, 0, 1);
        LoginRoutes.bindPhoneSent(true);
        LoginGame run = launch(launch);
        // Accounts saved by an earlier test are removed here. restart() skips this step, so a
        // restarted run still sees what the last run saved.
        for (PasswordLoginBean account : new ArrayList<>(PasswordLoginSql.INSTANCE.query())) {
            PasswordLoginSql.INSTANCE.delete(account.getAccount());
        }
        return run;
    }

    /** The program started again with what the last run saved. */
    static LoginGame restart() throws Exception {
        resetProcess();
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static LoginGame launch(Intent launch) throws Exception {
        // with files/env.json in place the launch's SDK logout comes at once, not 2 s into the test
        File env = new File(RuntimeEnvironment.getApplication().getFilesDir(), "env.json");
        // The file is written only when missing, with an empty object, so a file a test has
        // already placed there is kept.
        if (!env.exists()) {
            Files.write(env.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        }
        Game game = Game.launch(launch);
        // The short sleep and then idle let the launch's posted work finish before init is called.
        Thread.sleep(200);
        game.idle();
        // Every login run uses game 1001 and channel 1. aBoxTokenOnTheClipboardAtInitLogsIn sends
        // this same init again after putting a token on the clipboard.
        game.call("GN_SDKinit", "{\"gameId\":\"1001\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");
        return new LoginGame(game);
    }

    /**
     * Clears the static state a new process would start without: the login flag, the quick-login
     * and clipboard-token values, box mode, the log-off state and the register flag.
     */
    private static void resetProcess() {
        LoginConstants.INSTANCE.setLogin(false);
        SDKLoginManager.INSTANCE.setQuickLogin(null);
        SDKLoginManager.INSTANCE.setClipboardToken(null);
        SDKLoginManager.INSTANCE.setBox(false);
        SDKLoginManager.INSTANCE.setAccountLogOffing(0);
        HttpConstant.SDK_IS_REGISTER = false;
    }

    /** Logs out what a test left logged in. */
    static void logOut() {
        // logout is called only when logged in, so the @After hook can run it after any test.
        if (LoginConstants.INSTANCE.isLogin()) {
            SDKLoginManager.INSTANCE.logout();
        }
    }

    /** GN_accountLogin with nothing saved: the password page. */
    Activity passwordPage() throws Exception {
        // With no saved account or token, an empty login call ends on the password page.
        game.call("GN_accountLogin", "{}");
        return waitTop(com.galravex.login.view.PasswordLoginActivity.class);
    }

    Activity waitTop(Class<? extends Activity> type) throws InterruptedException {
        // Polls until the top activity is of the given type, and gives null after 5 s. The assert
        // then fails with the name of the screen that is on top instead.
        Activity top = game.waitFor(() -> type.isInstance(game.top()) ? game.top() : null, 5000);
        assertNotNull("no " + type.getSimpleName() + " but " + game.screenName(), top);
        return top;
    }

    void type(String id, String text) {
        ((TextView) game.view(id)).setText(text);
    }

    void check(String id) {
        ((CompoundButton) game.view(id)).setChecked(true);
    }

    /**
     * Idling the main looper lets the click's posted work, such as starting a screen, run before
     * the next step.
     */
    void click(String id) {
        game.view(id).performClick();
        game.idle();
    }

    /** Taps the view where it shows that text (a link in it). */
    void tap(String id, String text) {
        TextView view = (TextView) game.view(id);
        Layout layout = view.getLayout();
        // The +1 moves one character into the text so the point falls inside the link rather than
        // on its left edge. If the text is not found, indexOf gives -1 and the tap lands on the
        // first character.
        int at = view.getText().toString().indexOf(text) + 1;
        int line = layout.getLineForOffset(at);
        // x is that character's horizontal position plus the left padding. y is the middle of its
        // line plus the top padding, both in view coordinates.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down and then an up at the same point is what a link movement method treats as a click
        // on the span under it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        game.idle();
    }

    /** Taps the button and checks the toast it shows. */
    void clickAndExpect(String button, String toast) throws InterruptedException {
        click(button);
        // toast waits up to 3 s for the expected text, so a mismatch fails with the text actually
        // shown.
        assertEquals(toast, toast(toast));
    }

    /** The password page's login with that account and password (the agreement ticked). */
    void passwordLogin(String account, String password) throws Exception {
        type("et_psw_login_account", account);
        type("et_psw_login_password", password);
        check("checkbox");
        click("btn_psw_login");
    }

    /** Taps the screen's send-code button and waits for its countdown: the SMS code the server sent to phone. */
    String code(String sendButton, String phone) throws InterruptedException {
        TextView send = (TextView) game.view(sendButton);
        click(sendButton);
        // A disabled button whose text reads like 45s shows the countdown has started, meaning the
        // send went through, before the code is read from LoginRoutes.
        assertNotNull("no countdown on " + sendButton, game.waitFor(() -> !send.isEnabled() && send.getText().toString().matches("\\d+s"), 5000));
        return LoginRoutes.smsCode(phone);
    }

    /** The text of the dialog shown on top, waited for. */
    String dialog() throws InterruptedException {
        // A dialog is recognised by a screen name that starts with dialog, and its message is read
        // from tv_msg.
        assertNotNull("no dialog", game.waitFor(() -> game.screenName().startsWith("dialog"), 5000));
        return ((TextView) game.view("tv_msg")).getText().toString();
    }

    /** The latest message of that name, waited for. */
    JSONObject waitMessage(String name) throws InterruptedException {
        // Waits up to 5 s for game.message(name) to be non-null, and returns null if it stays
        // absent.
        return game.waitFor(() -> game.message(name), 5000);
    }

    /** The latest toast once it reads text (or what it reads after a wait). */
    String toast(String text) throws InterruptedException {
        // The latest toast is returned even when the wait times out, or null if none was shown, so
        // callers compare it and see the actual text.
        game.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** How many requests to that path the server has had. */
    long requests(String path) {
        // Log entries end with a space and then the path. /api/user/register therefore matches
        // itself but not /v2/api/user/register.
        return game.server.requests().stream().filter(r -> r.endsWith(" " + path)).count();
    }

    static SharedPreferences login() {
        // The login preferences are where the tests find X-Token, xqhy_uid and xqhy_age_status.
        return RuntimeEnvironment.getApplication().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE);
    }

    static String string(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Looks a string resource up by name at run time. For an unknown name getIdentifier gives
        // 0, and getString then throws.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** An account registered on the server, as another device would have made it. */
    void account(String username, String password) throws Exception {
        account(username, password, true);
    }

    /** An account registered (or logged in, which gives it a new token) on another device. */
    void account(String username, String password, boolean register) throws Exception {
        // Posts form data to the server's register path outside the SDK, so the account exists
        // while this device has nothing saved for it.
        HttpURLConnection http = (HttpURLConnection) new URL(game.server.url("/api/user/register")).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // With register set, the body starts with type=1&. Without it, the same path logs the
            // account in and gives it a new token. Only the username is URL-encoded, so passwords
            // given here must need no encoding.
            out.write(((register ? "type=1&" : "") + "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request. getInputStream throws on an error status,
        // which fails the test.
        http.getInputStream().close();
    }

    static void noSim() {
        // The Robolectric telephony shadow then reports SIM_STATE_ABSENT to the SDK.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
                .setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
    }
}
