/*
 * End-to-end Robolectric tests. Each one starts a LoginGame run, sets server state through
 * LoginRoutes, and drives the screens by view id. Calls from the game go in through run.game.call
 * with a GN_ name and a JSON body. The tests then assert on the NG_ messages the game receives and
 * on the server's record of the account. Codes come from run.code, which presses a send button and
 * returns the code sent to a phone number. accountCentre brings a logged-in player to
 * AccountActivity, and open checks the whole activity stack. The @After hook resets the shared
 * login state.
 */
package com.galravex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.login.view.AccountActivity;
import com.galravex.login.view.AccountLogOffActivity;
import com.galravex.login.view.AccountLogOffConfirmActivity;
import com.galravex.login.view.BindPhoneActivity;
import com.galravex.login.view.BindPhoneAndLoginActivity;
import com.galravex.login.view.ChangePassWordActivity;
import com.galravex.login.view.ChangePasswordVerificationPhone;
import com.galravex.login.view.ChangePhoneActivity;
import com.galravex.login.view.ChangephoneVerifitionActivity;
import com.galravex.login.view.CodeLoginActivity;
import com.galravex.login.view.ContactServiceActivity;
import com.galravex.login.view.CustomerServiceActivity;
import com.galravex.login.view.FindUserNamePhoneChangePwdActivity;
import com.galravex.login.view.LoginVerifyRemindActivity;
import com.galravex.login.view.MoreActivity;
import com.galravex.login.view.PasswordLoginActivity;
import com.galravex.login.view.PhoneVerifyLoginActivity;
import com.galravex.login.view.RealNameActivity;
import com.galravex.login.view.SetNewPasswordActivity;
import com.galravex.login.view.SetNewTwoPasswordActivity;
import com.galravex.login.view.VerifitionActivity;
import com.galravex.login.view.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.LoginRoutes;

/**
 * Phone and account logins from the game's calls through the real screens to the stand-in login server: code login, the
 * logins it sends to verification, the account centre, forgotten passwords, account log-off, customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndAccountJobsTest {
    private LoginGame run;

    @After
    public void logOut() {
        LoginGame.logOut();
    }

    /**
     * Checks every activity in the stack, not only the top one, so it can prove that a screen
     * further down has closed as well.
     */
    private boolean open(Class<? extends Activity> type) {
        return run.game.stack.stream().anyMatch(type::isInstance);
    }

    /** Logged in with the password, the game in front again with its floating account window: the account centre. */
    private Activity accountCentre(String account, String password) throws Exception {
        // First waits for the login success message and for the password page to leave the stack.
        // Any RealNameActivity that the login pushed is then finished, because it would sit above
        // the game. The game is idled and resumed so its floating account view can appear. view
        // throws IllegalArgumentException while the id is not yet present, and the wait turns that
        // into null so polling continues.
        run.passwordPage();
        run.passwordLogin(account, password);
        run.waitMessage("NG_accountLoginSuccess");
        run.game.waitFor(() -> !open(PasswordLoginActivity.class), 3000);
        run.game.stack.stream().filter(a -> a instanceof RealNameActivity).forEach(Activity::finish);
        run.game.idle();
        run.game.resume();
        run.game.waitFor(() -> {
            try {
                return run.game.view("tv_float_account");
            } catch (IllegalArgumentException e) {
                return null;
            }
        }, 3000);
        run.click("tv_float_account");
        return run.waitTop(AccountActivity.class);
    }

    @Test
    public void codeLoginSendsACodeAndLogsInWithIt() throws Exception {
        run = LoginGame.start();
        run.passwordPage();
        run.click("tv_code_login");
        run.waitTop(CodeLoginActivity.class);
        run.click("tv_send_code");
        // Pressing send without a phone number only shows the please_input_phone toast.
        assertEquals(LoginGame.string("please_input_phone"), run.toast(LoginGame.string("please_input_phone")));

        run.type("et_account", "13900000001");
        String code = run.code("tv_send_code", "13900000001");
        // With no code typed, the login button stays disabled.
        assertFalse(run.game.view("btn_login").isEnabled());
        // Chooses a code that cannot be the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        run.type("et_code", code.equals("000000") ? "111111" : "000000");
        run.check("checkbox");
        run.click("btn_login");
        assertEquals(LoginRoutes.WRONG_CODE, run.waitMessage("NG_accountLoginFail").getInt("code"));
        assertEquals("验证码错误", run.toast("验证码错误"));

        run.type("et_code", code);
        run.click("btn_login");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("13900000001").getString("uid"), success.getString("uid"));
        // The phone used for the login is stored in the login preferences under xqhy_phone.
        assertEquals("13900000001", LoginGame.login().getString("xqhy_phone", ""));
        // the code screen hands its result to the password page, and both close
        assertNotNull(run.game.waitFor(() -> !open(CodeLoginActivity.class) && !open(PasswordLoginActivity.class), 3000));
    }

    @Test
    public void aLoginOnANewDeviceIsVerifiedBySms() throws Exception {
        run = LoginGame.start();
        run.account("player21", "pass1234");
        // The account has a bound phone, so the first password login from this device fails with
        // VERIFY_PHONE and opens the SMS verification page. The page shows the phone masked, with
        // the first 3 and last 4 digits kept.
        LoginRoutes.bindPhone("player21", "13900000021");
        run.passwordPage();
        run.passwordLogin("player21", "pass1234");
        assertEquals(LoginRoutes.VERIFY_PHONE, run.waitMessage("NG_accountLoginFail").getInt("code"));
        run.waitTop(PhoneVerifyLoginActivity.class);
        assertEquals("139****0021", ((TextView) run.game.view("et_account")).getText().toString());

        run.type("et_code", run.code("tv_send_code", "13900000021"));
        run.click("btn_login");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("player21").getString("uid"), success.getString("uid"));
        assertNotNull(run.game.waitFor(() -> !open(PhoneVerifyLoginActivity.class) && !open(PasswordLoginActivity.class), 3000));
    }

    @Test
    public void aRiskyLoginIsRemindedAndGoesOnByCodeLogin() throws Exception {
        run = LoginGame.start();
        run.account("player22", "pass1234");
        LoginRoutes.bindPhone("player22", "13900000022");
        run.passwordPage();
        // RISKY_FAILURES wrong-password logins in a row mark the account as risky. Clearing the
        // messages after each one makes the next wait see a fresh failure. After that, even the
        // right password fails with LOGIN_VERIFY.
        for (int i = 0; i < LoginRoutes.RISKY_FAILURES; i++) {
            run.passwordLogin("player22", "wrong999");
            run.game.waitFor(() -> run.game.message("NG_accountLoginFail"), 5000);
            run.game.messages().clear();
        }
        run.passwordLogin("player22", "pass1234");
        assertEquals(LoginRoutes.LOGIN_VERIFY, run.waitMessage("NG_accountLoginFail").getInt("code"));
        run.waitTop(LoginVerifyRemindActivity.class);
        assertEquals("您的账号存在异常登录，请使用手机验证码登录", ((TextView) run.game.view("remindTv")).getText().toString());
        assertEquals("139****0022", ((TextView) run.game.view("currentPhoneTv")).getText().toString());

        // The verify button reveals the code login layout inside the reminder page itself, rather
        // than opening a new screen.
        run.click("verifyBtn");
        assertTrue(run.game.view("codeLoginLayout").isShown());
        run.type("et_code", run.code("tv_send_code", "13900000022"));
        run.click("btn_login");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("player22").getString("uid"), success.getString("uid"));
        assertNotNull(run.game.waitFor(() -> !open(LoginVerifyRemindActivity.class) && !open(PasswordLoginActivity.class), 3000));
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneAndLogsIn() throws Exception {
        run = LoginGame.start();
        run.account("player23", "pass1234");
        // With a phone binding required, the correct password still fails with BIND_PHONE and
        // opens the bind-and-login page.
        LoginRoutes.mustBindPhone("player23");
        run.passwordPage();
        run.passwordLogin("player23", "pass1234");
        run.waitTop(BindPhoneAndLoginActivity.class);
        assertEquals(LoginRoutes.BIND_PHONE, run.waitMessage("NG_accountLoginFail").getInt("code"));
        run.type("et_account", "13900000023");
        String code = run.code("tv_send_code", "13900000023");
        // a refused bind: the game hears it, the player gets one toast
        int toasts = ShadowToast.shownToastCount();
        run.type("et_code", code.equals("000000") ? "111111" : "000000");
        run.click("btn_bind");
        // The earlier BIND_PHONE failure message may still be present, so the wait keys on the
        // WRONG_CODE code rather than on a failure message merely existing.
        assertNotNull(run.game.waitFor(() -> run.game.message("NG_accountLoginFail").optInt("code") == LoginRoutes.WRONG_CODE, 5000));
        assertEquals("验证码错误", run.toast("验证码错误"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        run.type("et_code", code);
        run.click("btn_bind");

        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("player23").getString("uid"), success.getString("uid"));
        assertEquals("13900000023", LoginRoutes.account("player23").getString("mobile"));
        assertNotNull(run.game.waitFor(() -> !open(BindPhoneAndLoginActivity.class) && !open(PasswordLoginActivity.class), 3000));
    }

    @Test
    public void theAccountCentreShowsTheAccountAndBindsAndChangesItsPhone() throws Exception {
        run = LoginGame.start();
        run.account("player31", "pass1234");
        accountCentre("player31", "pass1234");
        String uid = LoginRoutes.account("player31").getString("uid");
        assertEquals("player31", ((TextView) run.game.view("tv_account")).getText().toString());
        // Note the two different colons in the expected text: the UID label uses the full-width
        // colon, while the copied account line uses an ASCII one.
        assertEquals("UID：" + uid, ((TextView) run.game.view("tv_uid")).getText().toString());
        run.click("tv_copy");
        assertEquals("账号:player31\nUID：" + uid, RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());

        // Without a phone, the entry offers xqhy_bind_phone. After the bind and a resume, the same
        // view reads change_bind_phone.
        assertEquals(LoginGame.string("xqhy_bind_phone"), ((TextView) run.game.view("tv_change_bind_phone")).getText().toString());
        run.click("tv_change_bind_phone");
        run.waitTop(BindPhoneActivity.class);
        run.type("et_account", "13900000031");
        run.type("et_code", run.code("tv_send_code", "13900000031"));
        run.click("btn_bind");
        run.waitTop(AccountActivity.class);
        run.game.resume();
        assertEquals("13900000031", LoginRoutes.account("player31").getString("mobile"));
        assertEquals(LoginGame.string("change_bind_phone"), ((TextView) run.game.view("tv_change_bind_phone")).getText().toString());

        // Changing the phone takes two steps. The current phone is verified by a code first, then
        // a code to the new phone completes the change. The preference update happens
        // asynchronously, so it is awaited.
        run.click("tv_change_bind_phone");
        run.waitTop(ChangephoneVerifitionActivity.class);
        assertEquals("139****0031", ((TextView) run.game.view("et_account")).getText().toString());
        run.type("et_code", run.code("tv_send_code", "13900000031"));
        run.click("btn_login");
        run.waitTop(ChangePhoneActivity.class);
        run.type("et_account", "13900000032");
        run.type("et_code", run.code("tv_send_code", "13900000032"));
        run.click("btn_bind");
        assertNotNull(run.game.waitFor(() -> "13900000032".equals(LoginGame.login().getString("xqhy_phone", "")), 5000));
        assertEquals("13900000032", LoginRoutes.account("player31").getString("mobile"));
    }

    @Test
    public void theAccountCentreChangesThePasswordByPhoneAndOpensTheRealName() throws Exception {
        run = LoginGame.start();
        run.account("player32", "pass1234");
        accountCentre("player32", "pass1234");
        run.click("tv_real_name");
        run.waitTop(RealNameActivity.class);
        run.game.back();

        // with a phone (bound elsewhere) the next login on this device goes on to the password by phone
        run.click("tv_switch_account");
        LoginRoutes.bindPhone("player32", "13900000033");
        accountCentre("player32", "pass1234");
        run.click("tv_change_password");
        run.waitTop(ChangePasswordVerificationPhone.class);
        run.type("et_code", run.code("tv_send_code", "13900000033"));
        run.click("btn_login");
        run.waitTop(SetNewTwoPasswordActivity.class);
        run.type("edit_new_password", "newpass88");
        run.type("edit_new_again_password", "newpass88");
        run.click("tv_submit");
        assertEquals("修改成功", run.toast("修改成功"));
        assertEquals("newpass88", LoginRoutes.account("player32").getString("password"));
        // The saved local account also takes the new password.
        assertEquals("newpass88", PasswordLoginSql.INSTANCE.query().get(0).getPassword());
        run.waitTop(AccountActivity.class);
    }

    @Test
    public void theAccountCentreChangesThePasswordWithoutAPhoneAndSwitchesAccount() throws Exception {
        run = LoginGame.start();
        run.account("player33", "pass1234");
        accountCentre("player33", "pass1234");
        run.click("tv_change_password");
        run.waitTop(ChangePassWordActivity.class);
        run.type("edit_old_password", "pass1234");
        run.type("edit_new_password", "newpass77");
        run.type("edit_new_again_password", "newpass77");
        run.click("tv_submit");
        // the new password ends the login: the game learns it and logs in again
        assertNotNull(run.waitMessage("NG_accountLogout"));
        assertEquals("newpass77", LoginRoutes.account("player33").getString("password"));
        // The toast is read directly because it was shown before the logout message arrived.
        assertEquals(LoginGame.string("change_success"), ShadowToast.getTextOfLatestToast());
        assertFalse(open(ChangePassWordActivity.class));

        run.game.messages().clear();
        accountCentre("player33", "newpass77");
        run.click("tv_switch_account");
        assertNotNull(run.waitMessage("NG_accountLogout"));
        assertFalse(open(AccountActivity.class));
        // Switching account clears the stored X-Token.
        assertEquals("", LoginGame.login().getString("X-Token", ""));
    }

    @Test
    public void aForgottenPasswordIsResetByACodeToTheAccountsPhone() throws Exception {
        run = LoginGame.start();
        run.account("player41", "pass1234");
        run.passwordPage();
        run.passwordLogin("player41", "pass1234");
        run.waitMessage("NG_accountLoginSuccess");
        // Logging out through the game call and then binding a phone on the server gives the
        // forgotten-password flow a phone to send its code to.
        run.game.call("GN_accountLogout", "{}");
        LoginRoutes.bindPhone("player41", "13900000041");

        run.passwordPage();
        run.click("tv_forget_password");
        run.waitTop(FindUserNamePhoneChangePwdActivity.class);
        run.type("edit_forget_pwd_account", "player41");
        run.click("btn_forget_pwd_submit");
        run.waitTop(VerifitionActivity.class);
        // The code is sent to the account's own bound phone, shown masked.
        assertEquals("发送验证码至139****0041", ((TextView) run.game.view("current_phone")).getText().toString());
        String code = run.code("tv_new_phone_getcode", "13900000041");
        run.type("edit_new_phone", "13900000041");
        run.type("edit_new_phone_code", code);
        run.click("btn_change_phone_submit");
        run.waitTop(SetNewPasswordActivity.class);
        run.type("edit_new_password", "newpass66");
        run.type("edit_new_again_password", "newpass66");
        run.click("tv_submit");
        assertEquals("修改成功", run.toast("修改成功"));
        // After the reset, only the password page remains: the lookup and verification pages are
        // gone from the stack.
        Activity page = run.waitTop(PasswordLoginActivity.class);
        assertFalse(open(FindUserNamePhoneChangePwdActivity.class) || open(VerifitionActivity.class));

        run.game.messages().clear();
        // The old password is now refused with WRONG_PASSWORD. The new one logs in and finishes
        // the page.
        run.passwordLogin("player41", "pass1234");
        assertEquals(LoginRoutes.WRONG_PASSWORD, run.waitMessage("NG_accountLoginFail").getInt("code"));
        run.passwordLogin("player41", "newpass66");
        assertEquals(LoginRoutes.account("player41").getString("uid"), run.waitMessage("NG_accountLoginSuccess").getString("uid"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theGameLogsTheAccountOffAndALaterLoginIsToldSo() throws Exception {
        run = LoginGame.start();
        run.account("player51", "pass1234");
        run.passwordPage();
        run.passwordLogin("player51", "pass1234");
        run.waitMessage("NG_accountLoginSuccess");
        run.waitTop(RealNameActivity.class);
        // The real name entered here is what step 2 of the log-off compares against, first with a
        // different name and then with the matching one.
        run.type("et_real_name", "张三");
        run.type("et_id_card", "110101199003070011");
        run.click("btn_real_name");
        run.waitMessage("NG_realNameResult");

        run.game.call("GN_deleteAccount", "{}");
        run.waitTop(AccountLogOffActivity.class);
        // The next-step button stays disabled until the box is ticked. The first press shows the
        // agreement layout, and the button is disabled again until the box is ticked once more.
        assertFalse(run.game.view("nextStepTv").isEnabled());
        run.check("checkbox");
        run.click("nextStepTv");
        assertTrue(run.game.view("logOffAgreementLayout").isShown());
        assertFalse(run.game.view("nextStepTv").isEnabled());
        // the agreement opens from its link in the text and in the box's text
        for (String text : new String[]{"logOffDesc3Tv", "checkBoxDescTv"}) {
            // Taps the "《" character inside each text's clickable link span. Each tap opens the
            // agreement page, and going back returns to the log-off page.
            run.tap(text, "《");
            run.waitTop(WebViewActivity.class);
            run.game.back();
            run.waitTop(AccountLogOffActivity.class);
        }
        run.check("checkbox");
        run.click("nextStepTv");
        run.waitTop(AccountLogOffConfirmActivity.class);
        // The confirm page fills in the logged-in account name by itself.
        assertEquals("player51", ((TextView) run.game.view("accountInputEt")).getText().toString());
        run.click("nextStepTv");
        assertTrue(run.game.view("step2Layout").isShown());
        run.type("nameEt", "李四");
        run.type("IDCardNumEt", "110101199003070011");
        run.click("nextStepTv");
        // A name that does not match the real-name record is refused with a toast, and the page
        // stays on step 2.
        assertEquals("姓名或身份证号与账号实名信息不符", run.toast("姓名或身份证号与账号实名信息不符"));
        assertTrue(run.game.view("step2Layout").isShown());
        run.type("nameEt", "张三");
        // tapped twice while the check is on its way: the confirm step still comes first
        run.game.view("nextStepTv").performClick();
        run.click("nextStepTv");
        assertNotNull(run.game.waitFor(() -> run.game.view("step3Layout").isShown(), 5000));
        // Step 3 only asks for confirmation. The server marks the account logged off only after
        // the next press.
        assertFalse(LoginRoutes.account("player51").getBoolean("loggedOff"));
        run.click("nextStepTv");
        assertNotNull(run.game.waitFor(() -> run.game.view("step4Layout").isShown(), 5000));
        assertEquals("账号注销申请已提交", ((TextView) run.game.view("logOffSuccessTv")).getText().toString());
        assertTrue(LoginRoutes.account("player51").getBoolean("loggedOff"));

        // Leaving the success page logs the game out.
        run.click("cancelTv");
        assertNotNull(run.waitMessage("NG_accountLogout"));
        // the login page comes 500 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        run.waitTop(PasswordLoginActivity.class);
        run.game.messages().clear();
        run.passwordLogin("player51", "pass1234");
        // After the log-off, a login with the right password stops at a dialog and does not
        // succeed.
        assertEquals(LoginGame.string("str_account_logOffIng_desc"), run.dialog());
        assertNull(run.game.message("NG_accountLoginSuccess"));
    }

    @Test
    public void moreAsksTheGameAndFollowsItsLogOffCode() throws Exception {
        run = LoginGame.start();
        run.account("player52", "pass1234");
        accountCentre("player52", "pass1234");
        run.click("tv_more_settings");
        run.waitTop(MoreActivity.class);
        run.click("tv_accountLogOff");
        assertNotNull(run.waitMessage("NG_clickAccountLogOff"));
        // The progress bar stays visible while the page waits for the game's answer.
        assertTrue(run.game.view("iv_auto_login_progressbar").isShown());

        // the game's server finds a transaction: no log-off
        run.game.call("GN_DetachSucceedByServer", "{\"code\":1,\"isPlaying\":true}");
        assertEquals(LoginGame.string("str_account_logOffNot_transaction"), run.dialog());
        run.click("tv_ok");
        assertNull(run.game.message("NG_exitGameRequestLogOff"));

        // while playing the game is asked to exit first
        run.click("tv_accountLogOff");
        run.game.call("GN_DetachSucceedByServer", "{\"code\":0,\"isPlaying\":true}");
        assertEquals(LoginGame.string("str_account_logOff_toast"), run.dialog());
        run.click("tv_ok");
        assertNotNull(run.waitMessage("NG_exitGameRequestLogOff"));

        run.click("tv_accountLogOff");
        run.game.call("GN_DetachSucceedByServer", "{\"code\":0,\"isPlaying\":false}");
        run.waitTop(AccountLogOffActivity.class);
    }

    @Test
    public void theCustomerServicePageOpensItsLinkAndQqChats() throws Exception {
        run = LoginGame.start();
        // The page is loaded with a URL from the test's local server, and the WebView's last
        // loaded URL must equal it.
        String url = run.game.server.url("/cs/chat");
        CustomerServiceActivity.Companion.toAct(run.game.top(), url);
        run.game.idle();
        run.waitTop(CustomerServiceActivity.class);
        WebView page = (WebView) run.game.view("mWebView");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // a QQ chat link opens QQ when it is installed
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package makes QQ count as installed for the page's check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        CustomerServiceActivity.Companion.toAct(run.game.top(), url);
        run.game.idle();
        Activity qqPage = run.game.top();
        page = (WebView) run.game.view("mWebView");
        // Only a link passed to the WebViewClient is needed. The client turns the mqqwpa link into
        // an ACTION_VIEW intent, recorded in run.game.outside, and finishes the page.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "mqqwpa://im/chat?chat_type=wpa&uin=10001");
        run.game.idle();
        Intent chat = run.game.outside.get(run.game.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", chat.getDataString());
        assertTrue(qqPage.isFinishing());

        // The contact page closes itself when its back view is clicked.
        run.game.top().startActivity(new Intent(run.game.top(), ContactServiceActivity.class));
        run.game.idle();
        Activity contact = run.waitTop(ContactServiceActivity.class);
        run.click("ivback");
        assertTrue(contact.isFinishing());
    }
}
