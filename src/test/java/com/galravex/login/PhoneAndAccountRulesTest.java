package com.galravex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galravex.login.view.AccountActivity;
import com.galravex.login.view.AccountLogOffActivity;
import com.galravex.login.view.AccountLogOffConfirmActivity;
import com.galravex.login.view.BindPhoneActivity;
import com.galravex.login.view.BindPhoneAndLoginActivity;
import com.galravex.login.view.ChangePassWordActivity;
import com.galravex.login.view.CodeLoginActivity;
import com.galravex.login.view.FindUserNamePhoneChangePwdActivity;
import com.galravex.login.view.LoginVerifyRemindActivity;
import com.galravex.login.view.MoreActivity;
import com.galravex.login.view.PhoneVerifyLoginActivity;
import com.galravex.login.view.RealNameActivity;
import com.galravex.login.view.VerifitionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoginRoutes;

/** The input rules of the part-2 login screens and the server's answers they branch on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndAccountRulesTest {
    private LoginGame run;

    @After
    public void logOut() {
        if (LoginConstants.INSTANCE.isLogin()) {
            SDKLoginManager.INSTANCE.logout();
        }
    }

    private void clickAndExpect(String button, String toast) throws InterruptedException {
        run.click(button);
        assertEquals(toast, run.toast(toast));
    }

    private Activity loggedIn(String account, String password) throws Exception {
        run.passwordPage();
        run.passwordLogin(account, password);
        run.waitMessage("NG_accountLoginSuccess");
        run.game.stack.stream().filter(a -> a instanceof RealNameActivity).forEach(Activity::finish);
        run.game.idle();
        return run.game.top();
    }

    @Test
    public void codeLoginNeedsBothFieldsTheAgreementAndAPhoneTheServerTakes() throws Exception {
        run = LoginGame.start();
        run.passwordPage();
        run.click("tv_code_login");
        run.waitTop(CodeLoginActivity.class);
        long sent = run.requests("/api/user/code_login");
        run.type("et_account", "12345");
        assertFalse(run.game.view("btn_login").isEnabled());
        clickAndExpect("tv_send_code", "手机号格式不正确");
        assertTrue(run.game.view("tv_send_code").isEnabled());
        assertEquals(LoginGame.string("send_code"), ((TextView) run.game.view("tv_send_code")).getText().toString());

        run.type("et_account", "13900000101");
        run.type("et_code", "123456");
        assertTrue(run.game.view("btn_login").isEnabled());
        clickAndExpect("btn_login", "请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》");
        assertEquals(sent, run.requests("/api/user/code_login"));
    }

    @Test
    public void aLoggedOffAccountsCodeLoginGoesOnOnlyOnceThePlayerCancelsTheLogOff() throws Exception {
        run = LoginGame.start();
        run.account("player61", "pass1234");
        LoginRoutes.bindPhone("player61", "13900000061");
        LoginRoutes.logOff("player61");
        run.passwordPage();
        run.click("tv_code_login");
        run.waitTop(CodeLoginActivity.class);
        run.type("et_account", "13900000061");
        run.type("et_code", run.code("tv_send_code", "13900000061"));
        run.check("checkbox");
        run.click("btn_login");
        assertEquals(LoginGame.string("str_account_logOffIng_desc"), run.dialog());
        assertNull(run.game.message("NG_accountLoginSuccess"));

        run.click("tv_ok");
        assertEquals(LoginRoutes.account("player61").getString("uid"), run.waitMessage("NG_accountLoginSuccess").getString("uid"));
        assertFalse(LoginRoutes.account("player61").getBoolean("loggedOff"));
    }

    @Test
    public void bindAndLoginOfALoggedOffAccountWaitsForTheAnswerToItsDialog() throws Exception {
        run = LoginGame.start();
        run.account("player62", "pass1234");
        LoginRoutes.mustBindPhone("player62");
        LoginRoutes.logOff("player62");
        run.passwordPage();
        run.passwordLogin("player62", "pass1234");
        Activity bind = run.waitTop(BindPhoneAndLoginActivity.class);
        run.type("et_account", "13900000062");
        run.type("et_code", run.code("tv_send_code", "13900000062"));
        run.click("btn_bind");
        assertEquals(LoginGame.string("str_account_logOffIng_desc"), run.dialog());
        assertFalse(bind.isFinishing());

        run.click("tv_ok");
        assertEquals(LoginRoutes.account("player62").getString("uid"), run.waitMessage("NG_accountLoginSuccess").getString("uid"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void phoneVerificationRefusesAWrongCodeAndAVerifiedDeviceIsNotAskedAgain() throws Exception {
        run = LoginGame.start();
        run.account("player63", "pass1234");
        LoginRoutes.bindPhone("player63", "13900000063");
        run.passwordPage();
        run.passwordLogin("player63", "pass1234");
        run.waitTop(PhoneVerifyLoginActivity.class);
        String code = run.code("tv_send_code", "13900000063");
        run.game.messages().clear();
        run.type("et_code", code.equals("000000") ? "111111" : "000000");
        run.click("btn_login");
        assertEquals(LoginRoutes.WRONG_CODE, run.waitMessage("NG_accountLoginFail").getInt("code"));
        assertEquals("验证码错误", run.toast("验证码错误"));
        run.type("et_code", code);
        run.click("btn_login");
        run.waitMessage("NG_accountLoginSuccess");

        run.game.call("GN_accountLogout", "{}");
        run.game.messages().clear();
        run.passwordPage();
        run.passwordLogin("player63", "pass1234");
        run.waitMessage("NG_accountLoginSuccess");
        assertNull(run.game.message("NG_accountLoginFail"));
    }

    @Test
    public void theRiskReminderTakesOnlyASixDigitCodeAndItsBackKeyReturnsToTheReminder() throws Exception {
        run = LoginGame.start();
        run.account("player64", "pass1234");
        LoginRoutes.bindPhone("player64", "13900000064");
        run.passwordPage();
        for (int i = 0; i < LoginRoutes.RISKY_FAILURES; i++) {
            run.passwordLogin("player64", "wrong999");
            run.game.waitFor(() -> run.game.message("NG_accountLoginFail"), 5000);
            run.game.messages().clear();
        }
        run.passwordLogin("player64", "pass1234");
        run.waitTop(LoginVerifyRemindActivity.class);
        run.click("verifyBtn");
        run.type("et_code", "12345");
        assertFalse(run.game.view("btn_login").isEnabled());
        run.type("et_code", "123456");
        assertTrue(run.game.view("btn_login").isEnabled());
        run.click("iv_back");
        assertTrue(run.game.view("loginVerifyRemindLayout").isShown());
        assertFalse(run.game.view("codeLoginLayout").isShown());
    }

    @Test
    public void aForgottenPasswordNeedsAKnownAccountWithAPhoneAndThatPhoneTyped() throws Exception {
        run = LoginGame.start();
        run.account("player65", "pass1234");
        run.account("player66", "pass1234");
        LoginRoutes.bindPhone("player66", "13900000066");
        run.passwordPage();
        run.click("tv_forget_password");
        run.waitTop(FindUserNamePhoneChangePwdActivity.class);
        run.type("edit_forget_pwd_account", "12345");
        clickAndExpect("btn_forget_pwd_submit", "纯数字的账号无法使用找回密码功能");
        run.type("edit_forget_pwd_account", "nobody99");
        clickAndExpect("btn_forget_pwd_submit", "用户不存在");
        run.type("edit_forget_pwd_account", "player65");
        clickAndExpect("btn_forget_pwd_submit", "当前账户未绑定手机号，请联系客服");

        run.type("edit_forget_pwd_account", "player66");
        run.click("btn_forget_pwd_submit");
        run.waitTop(VerifitionActivity.class);
        run.type("edit_new_phone_code", run.code("tv_new_phone_getcode", "13900000066"));
        run.type("edit_new_phone", "13900000067");
        clickAndExpect("btn_change_phone_submit", "手机号与账号绑定的手机号不一致");
        assertTrue(run.game.top() instanceof VerifitionActivity);
    }

    @Test
    public void changingThePasswordChecksTheNewOneHereAndTheOldOneOnTheServer() throws Exception {
        run = LoginGame.start();
        run.account("player67", "pass1234");
        loggedIn("player67", "pass1234");
        run.game.top().startActivity(new android.content.Intent(run.game.top(), AccountActivity.class));
        run.game.idle();
        run.click("tv_change_password");
        run.waitTop(ChangePassWordActivity.class);
        long sent = run.requests("/api/user/change_password");
        run.type("edit_old_password", "wrong999");
        run.type("edit_new_password", "ab12");
        clickAndExpect("tv_submit", LoginGame.string("password_size"));
        run.type("edit_new_password", "abc12345");
        run.type("edit_new_again_password", "abc12346");
        clickAndExpect("tv_submit", LoginGame.string("input_new_pwd_error"));
        run.type("edit_new_password", "abcdefgh");
        run.type("edit_new_again_password", "abcdefgh");
        clickAndExpect("tv_submit", LoginGame.string("numberAndEnglish"));
        run.type("edit_new_password", "player67");
        run.type("edit_new_again_password", "player67");
        clickAndExpect("tv_submit", LoginGame.string("account_and_password_cannot_be_the_same"));
        assertEquals(sent, run.requests("/api/user/change_password"));

        run.type("edit_new_password", "abc12345");
        run.type("edit_new_again_password", "abc12345");
        clickAndExpect("tv_submit", "原密码错误");
        assertEquals("pass1234", LoginRoutes.account("player67").getString("password"));
        assertTrue(LoginConstants.INSTANCE.isLogin());
    }

    @Test
    public void aPhoneOfAnotherAccountCannotBeBound() throws Exception {
        run = LoginGame.start();
        run.account("player68", "pass1234");
        run.account("player69", "pass1234");
        LoginRoutes.bindPhone("player69", "13900000069");
        loggedIn("player68", "pass1234");
        run.game.top().startActivity(new android.content.Intent(run.game.top(), BindPhoneActivity.class).putExtra("KEY_BOOLEAN", true));
        run.game.idle();
        run.type("et_account", "13900000069");
        run.type("et_code", run.code("tv_send_code", "13900000069"));
        clickAndExpect("btn_bind", "该手机号已绑定其他账号");
        assertEquals("", LoginRoutes.account("player68").getString("mobile"));
    }

    @Test
    public void theLogOffIdentityStepNeedsANameAndAn18CharacterId() throws Exception {
        run = LoginGame.start();
        run.account("player70", "pass1234");
        loggedIn("player70", "pass1234");
        run.game.call("GN_deleteAccount", "{}");
        run.waitTop(AccountLogOffActivity.class);
        run.check("checkbox");
        run.click("nextStepTv");
        run.check("checkbox");
        run.click("nextStepTv");
        run.waitTop(AccountLogOffConfirmActivity.class);
        run.click("nextStepTv");
        run.type("nameEt", "张三");
        run.type("IDCardNumEt", "11010119900307001");
        assertFalse(run.game.view("nextStepTv").isEnabled());
        run.type("IDCardNumEt", "110101199003070011");
        assertTrue(run.game.view("nextStepTv").isEnabled());
        run.type("nameEt", "");
        assertFalse(run.game.view("nextStepTv").isEnabled());
        // a step back from identity shows the account again
        run.click("back");
        assertTrue(run.game.view("step1Layout").isShown());
    }

    @Test
    public void moreTellsAFailedCheckAndGoesOnFromALargeAmountOnceConfirmed() throws Exception {
        run = LoginGame.start();
        run.account("player71", "pass1234");
        loggedIn("player71", "pass1234");
        run.game.top().startActivity(new android.content.Intent(run.game.top(), MoreActivity.class));
        run.game.idle();
        run.click("tv_accountLogOff");
        run.game.call("GN_DetachSucceedByServer", "{\"code\":-1}");
        assertEquals("检查账号注销异常，请稍后重试", run.toast("检查账号注销异常，请稍后重试"));
        assertFalse(run.game.view("iv_auto_login_progressbar").isShown());

        run.click("tv_accountLogOff");
        run.game.call("GN_DetachSucceedByServer", "{\"code\":2,\"isPlaying\":false}");
        assertEquals(LoginGame.string("str_account_logOff_amount_toast"), run.dialog());
        run.click("tv_ok");
        assertNotNull(run.waitTop(AccountLogOffActivity.class));
    }
}
