/*
 * Robolectric tests that run the real login screens through LoginGame and set up server-side
 * accounts and states with LoginRoutes. Each test starts a fresh run, opens a page, types into
 * views by id, clicks, and then checks the toast, dialog or message the game receives. Request
 * counts taken before and after a sequence of clicks prove that a refused input never reached the
 * server. Saved accounts are written through SavePasswordLoginAccount and read back through
 * PasswordLoginSql. The @After hook resets the shared login state so the tests do not depend on
 * each other's order.
 */
package com.galravex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.login.view.PasswordLoginActivity;
import com.galravex.login.view.PasswordRegisterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.LoginRoutes;

/** The input rules of the login screens and the server's answers they branch on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    /**
     * The toast shown while the agreement box is unticked. It is compared character for character,
     * so any change to the app's wording fails both tests that expect it.
     */
    private static final String AGREE = "请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》";
    private LoginGame run;

    /**
     * Runs after every test, including failed ones. LoginGame.logOut is static, so it clears state
     * shared by all runs, not just this run's.
     */
    @After
    public void logOut() {
        LoginGame.logOut();
    }

    @Test
    public void passwordLoginChecksItsFieldsAndTheAgreementBeforeSending() throws Exception {
        run = LoginGame.start();
        run.passwordPage();
        // Counted before any click, so the final equality proves that none of the three refused
        // clicks sent a login request.
        long sent = run.requests("/api/user/login");
        // The checks fire one at a time in this order: empty account, then empty password, then
        // the unticked agreement. Each click reports only the first rule that fails, which is why
        // every field is filled only after its own message has been seen.
        run.clickAndExpect("btn_psw_login", LoginGame.string("input_account"));
        run.type("et_psw_login_account", "player10");
        run.clickAndExpect("btn_psw_login", LoginGame.string("input_password"));
        run.type("et_psw_login_password", "pass1234");
        run.clickAndExpect("btn_psw_login", AGREE);
        assertEquals(sent, run.requests("/api/user/login"));
    }

    @Test
    public void registerChecksItsFieldsBeforeSending() throws Exception {
        run = LoginGame.start();
        run.passwordPage();
        run.click("tv_register");
        run.waitTop(PasswordRegisterActivity.class);
        long sent = run.requests("/api/user/register");
        // Each row holds the account, password and confirmation, plus the name of the string
        // resource expected. Each row breaks a single rule of the valid triple
        // player11/abc123/abc123. For example, "pl11" has 4 characters and expects account_size,
        // "abc12" has 5 characters and expects password_size, and the letters-only "playerone"
        // expects account_num_Edg.
        String[][] cases = {
                {"player11", "abc123", "abc124", "password_different"},
                {"abc123", "abc123", "abc123", "account_and_password_cannot_be_the_same"},
                {"pl11", "abc123", "abc123", "account_size"},
                {"player11", "abc12", "abc12", "password_size"},
                {"player11", "abcdefg", "abcdefg", "numberAndEnglish"},
                {"playerone", "abc123", "abc123", "account_num_Edg"},
        };
        for (String[] c : cases) {
            run.type("et_account", c[0]);
            run.type("et_password", c[1]);
            run.type("et_again_password", c[2]);
            run.clickAndExpect("btn_register", LoginGame.string(c[3]));
        }
        // This triple passes every field rule, so the only thing left to refuse it is the
        // agreement box, which was never ticked.
        run.type("et_account", "player11");
        run.type("et_password", "abc123");
        run.type("et_again_password", "abc123");
        run.clickAndExpect("btn_register", AGREE);
        // the fields take no spaces and no more than 20 characters
        run.type("et_account", "a b c d e f g h i j k l m n o p q r s t u v w x y z");
        // The field drops the spaces and keeps 20 characters: of the 26 letters typed, only a
        // through t remain.
        assertEquals("abcdefghijklmnopqrst", ((TextView) run.game.view("et_account")).getText().toString());
        assertEquals(sent, run.requests("/api/user/register"));
    }

    @Test
    public void registeringTheNameOfALoggedOffAccountIsRefused() throws Exception {
        run = LoginGame.start();
        // The account exists first and is then marked logged off on the server. Registering the
        // same name therefore hits the server's refusal rather than a local field rule.
        run.account("player12", "pass1234");
        LoginRoutes.logOff("player12");
        run.passwordPage();
        run.click("tv_register");
        run.waitTop(PasswordRegisterActivity.class);
        run.type("et_account", "player12");
        run.type("et_password", "abc123");
        run.type("et_again_password", "abc123");
        run.check("checkbox");
        run.click("btn_register");
        // waitFor polls for up to 5000 ms. The lambda returns the dialog only while it is showing,
        // so a dialog that was shown earlier and already dismissed does not satisfy the wait.
        Dialog dialog = run.game.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }, 5000);
        assertNotNull(dialog);
        assertEquals(LoginGame.string("str_account_logOff_register_error"), ((TextView) run.game.view("tv_msg")).getText().toString());
        // No NG_accountLoginSuccess message means the refused registration did not log anyone in.
        assertNull(run.game.message("NG_accountLoginSuccess"));
    }

    @Test
    public void aLoggedOffAccountLogsInOnlyOnceThePlayerCancelsTheLogOff() throws Exception {
        run = LoginGame.start();
        run.account("player13", "pass1234");
        LoginRoutes.logOff("player13");
        run.passwordPage();
        run.type("et_psw_login_account", "player13");
        run.type("et_psw_login_password", "pass1234");
        run.check("checkbox");
        run.click("btn_psw_login");
        assertNotNull(run.game.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }, 5000));
        assertEquals(LoginGame.string("str_account_logOffIng_desc"), ((TextView) run.game.view("tv_msg")).getText().toString());
        assertNull(run.game.message("NG_accountLoginSuccess"));
        // Nothing is written to the saved-account table while the log-off question is still open.
        assertEquals(0, PasswordLoginSql.INSTANCE.query().size());

        // Confirming the dialog cancels the log-off. Only then does the login finish with the same
        // uid, and the server's loggedOff flag is back to false.
        run.click("tv_ok");
        JSONObject success = run.waitMessage("NG_accountLoginSuccess");
        assertEquals(LoginRoutes.account("player13").getString("uid"), success.getString("uid"));
        assertFalse(LoginRoutes.account("player13").getBoolean("loggedOff"));
    }

    @Test
    public void aLoginForAnotherChannelIsRefused() throws Exception {
        run = LoginGame.start();
        // A login call that names channel 9 is answered with LOGIN_PARAMS_ERROR_CODE. No screen is
        // pushed, so the stack still holds only the game's own activity.
        run.game.call("GN_accountLogin", "{\"channelId\":\"9\"}");
        assertEquals(LoginConstants.INSTANCE.getLOGIN_PARAMS_ERROR_CODE(), run.game.message("NG_accountLoginFail").getInt("code"));
        assertEquals(1, run.game.stack.size());
    }

    @Test
    public void oneKeyLoginWithoutASimFallsBackToThePasswordPage() throws Exception {
        run = LoginGame.start();
        // One-key login is set up on the server, but noSim removes the SIM. The request falls back
        // to the password page and the one-key endpoint is never called.
        LoginRoutes.oneKey(1, 1, 1);
        LoginGame.noSim();
        run.game.call("GN_accountLogin", "{}");
        run.waitTop(PasswordLoginActivity.class);
        assertEquals(0, run.requests("/api/user/onekey/login"));
        assertNull(run.game.message("NG_accountLoginSuccess"));
    }

    @Test
    public void savedAccountsFillThePasswordPageAndCanBeDropped() throws Exception {
        run = LoginGame.start();
        SavePasswordLoginAccount.INSTANCE.saveAccount("older01", "pass0001");
        // The pause makes the two saves happen at different times. The page fills in the later
        // save, newer02, and the newest account comes first in the list.
        Thread.sleep(5);
        SavePasswordLoginAccount.INSTANCE.saveAccount("newer02", "pass0002");
        run.passwordPage();
        assertEquals("newer02", ((TextView) run.game.view("et_psw_login_account")).getText().toString());
        assertEquals("pass0002", ((TextView) run.game.view("et_psw_login_password")).getText().toString());
        assertEquals(View.VISIBLE, run.game.view("cb_psw_login_account").getVisibility());

        // Ticking the dropdown toggle opens a popup whose first child is the account list.
        // Robolectric does not lay the list out, so it is measured and laid out by hand here to
        // create its rows.
        run.check("cb_psw_login_account");
        run.game.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is older01, because newer02 is listed first. Tapping its name copies it into the
        // account field and closes the popup.
        list.getChildAt(1).findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("tv_psw_login_account", "id", RuntimeEnvironment.getApplication().getPackageName())).performClick();
        assertEquals("older01", ((TextView) run.game.view("et_psw_login_account")).getText().toString());
        assertFalse(popup.isShowing());

        run.check("cb_psw_login_account");
        int clear = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("iv_psw_login_clear", "id", RuntimeEnvironment.getApplication().getPackageName());
        // Deleting row 0 removes newer02, and older01 is the one account left in PasswordLoginSql.
        list.getChildAt(0).findViewById(clear).performClick();
        // the other row's delete, tapped before the list is laid out again, is not taken
        list.getChildAt(1).findViewById(clear).performClick();
        assertEquals(1, PasswordLoginSql.INSTANCE.query().size());
        assertEquals("older01", PasswordLoginSql.INSTANCE.query().get(0).getAccount());
    }
}
