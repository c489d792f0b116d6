/*
 * Robolectric tests that drive NowPay both from a logged-in game through the cashier and directly
 * through the plugin, counting the requests the game's server records. game() remembers how many
 * requests were served before the test, and served counts only those after that mark, so each test
 * sees only its own traffic. reset restores the pay routes, the busy setting and the
 * native-library flag after every test. receiver routes a NowPayManager's PayCallback into a
 * one-slot array the tests read, and screen builds the pay-method activity used by the result
 * tests.
 */
package com.bramelio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.galravex.pay.PayActivity;
import com.galravex.pay.PayTest;
import com.galravex.pay.bean.PayListBean;
import com.galravex.pay.callback.PayCallback;
import com.galravex.statistics.StatisticsTest;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.exception.ReportRetry;
import app.hud.ProgressHud;
import pay.list.adapter.PayListAdapter;
import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.manager.state.SdkState;
import sdk.core.pay.nowpay.NowPayManager;
import standin.NowPayRoutes;
import standin.PayRoutes;

/** NowPay (pay ways 5 and 6) from the cashier: the plugin's check, its funcode requests, its result. */
@RunWith(RobolectricTestRunner.class)
public class NowPayTest {
    /**
     * Index into the server's request log where the current test's traffic begins; set by game().
     */
    private int mark;

    @After
    public void reset() {
        // Routing and SDK state are static and outlive a test, so each is put back here; otherwise
        // later tests would inherit a changed pay-way list, busy setting or loaded flag.
        PayRoutes.ways("77");
        NowPayRoutes.busy(0);
        SdkState.instance.soLoaded = false;
    }

    private Game game() throws Exception {
        Game game = PayTest.loggedIn(true);
        // The mark is taken after login, so the login's own requests are never counted.
        mark = game.server.requests().size();
        return game;
    }

    private long served(Game game, String request) {
        List<String> all = game.server.requests();
        // Counts exact method-and-path matches after the mark: with 12 requests before it and two
        // funcode posts after it, the result is 2.
        return all.subList(mark, all.size()).stream().filter(request::equals).count();
    }

    /** GN_buyItemWithYB, then a click on the pay way's icon in the cashier. */
    private static void buy(Game game, int payWay) throws Exception {
        // The pay-way list offers only payWay, so it becomes the cashier's first row, which the
        // next assert checks.
        PayRoutes.ways("77", payWay);
        RecyclerView list = PayTest.cashier(game);
        assertEquals(payWay, ((PayListAdapter) list.getAdapter()).getItems().get(0).getPay_way());
        // The click lands on the icon view inside the row, looked up by resource name in the app's
        // package.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(list.getResources()
                .getIdentifier("img_pay_icon", "id", game.top().getPackageName())).performClick();
        game.idle();
    }

    private void paysUnpaid(int payWay) throws Exception {
        Game game = game();
        buy(game, payWay);
        // Waits until the game receives its NG_PayResult message and returns that message as JSON.
        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertFalse(paid.getBoolean("success"));
        assertEquals("支付失败", paid.getString("msg"));
        assertEquals(2, served(game, "POST /nowpay/funcode"));   // order init, then the voucher
        Object hud = BramelioPlugin.instance.loading;             // the cashier's loading view, shown and gone
        // The loading view must have been built, with its content view set, yet be hidden once the
        // pay has ended.
        assertTrue(hud instanceof ProgressHud && ((ProgressHud) hud).contentView != null && !((ProgressHud) hud).isShowing());
        // The pay activity is no longer on top after the failed pay.
        assertFalse(game.top() instanceof PayActivity);
    }

    @Test
    public void nowPayAlipayOrderInitVoucherAndTheAlipayStandInLeaveItUnpaid() throws Exception {
        paysUnpaid(5);
    }

    @Test
    public void nowPayWechatOrderInitVoucherAndTheAlipayStandInLeaveItUnpaid() throws Exception {
        paysUnpaid(6);
    }

    /** Tests of a device without the native library: their own surefire execution, without target/native. */
    public interface NoNativeLibrary {
    }

    @Test
    @Category(NoNativeLibrary.class)
    public void absentNativeLibraryClosesTheCashierAndIsReportedToTheExceptionSyncUntilA001() throws Exception {
        // Zeroed so that the retries made during this test alone are counted.
        ReportRetry.retryCount = 0;
        NowPayRoutes.busy(1);
        // Exceptions recorded by earlier tests are skipped by starting at this offset.
        int before = NowPayRoutes.exceptions().size();
        Game game = game();
        buy(game, 5);

        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertFalse(paid.getBoolean("success"));
        assertFalse(game.top() instanceof PayActivity);
        assertEquals("加载动态库失败", ShadowToast.getTextOfLatestToast());
        // Waits up to 10 s for the background exception upload to finish before its requests are
        // counted.
        ErrorHolder.reporter.upload.join(10000);
        assertEquals(2, served(game, "POST /sdk/syncException"));
        assertEquals(1, ReportRetry.retryCount);
        List<Map<String, String>> taken = NowPayRoutes.exceptions();
        assertEquals(before + 1, taken.size());
        // The newest recorded exception carries funcode SK002 and a message naming plugin_phone.
        assertEquals("SK002", taken.get(before).get("funcode"));
        assertTrue(taken.get(before).get("exception").contains("plugin_phone"));
        // The failed library load means no NowPay funcode request was ever sent.
        assertEquals(0, served(game, "POST /nowpay/funcode"));
    }

    /** The plugin with a receiver whose cashier side records how the pay ended. */
    private static String[] receiver(Activity activity) {
        // A one-slot array lets the anonymous callback record a result the caller reads after the
        // pay.
        String[] ended = new String[1];
        NowPayManager manager = new NowPayManager();
        manager.attach(activity);
        manager.setCallback(new PayCallback() {
            @Override
            public void payResultSuccess() {
                ended[0] = "paid";
            }

            @Override
            public void payResultError() {
                ended[0] = "not paid";
            }
        });
        // The manager itself is registered as the plugin's result receiver, so plugin results
        // reach the PayCallback set above.
        manager.getPlugin().setCallResultReceiver(manager);
        return ended;
    }

    @Test
    public void badPreSignStringFailsTheCheckAndSendsNothing() throws Exception {
        Game game = game();
        Activity activity = Robolectric.setupActivity(Activity.class);
        String[] ended = receiver(activity);
        // Unlike the pre-sign strings the other tests pass, this one has no mhtOrderAmt.
        BramelioPlugin.instance.pay("appId=77&mhtOrderNo=x&payChannelType=12");
        game.idle();
        assertEquals("支付信息解析失败", ShadowToast.getTextOfLatestToast());
        assertEquals("not paid", ended[0]);
        // No activity was started, so no pay screen opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A condition that never holds makes this wait the full 200 ms, giving any late request
        // time to arrive before the count.
        game.waitFor(() -> false, 200);
        assertEquals(0, served(game, "POST /nowpay/funcode"));
    }

    @Test
    public void aPayFromAThreadOtherThanTheMainOneFailsTheCheck() throws Exception {
        String[] ended = receiver(Robolectric.setupActivity(Activity.class));
        SdkState.instance.mainThreadChecked = false;
        Throwable[] thrown = new Throwable[1];
        Thread payer = new Thread(() -> BramelioPlugin.instance.pay("appId=77&mhtOrderNo=m-1&mhtOrderAmt=600&payChannelType=12"));
        // An exception on the payer thread is captured, so the test can show that the failure was
        // reported rather than thrown.
        payer.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        payer.start();
        payer.join();
        // Runs whatever the pay posted to the main looper before the toast and the callback result
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertEquals("请传入请在主线程调用插件", ShadowToast.getTextOfLatestToast());
        assertEquals("not paid", ended[0]);
    }

    /** How the last screen's pay ended, as its cashier heard it. */
    private String[] ended;

    /** The pay-method screen for a 6.00 Alipay order, created (its order init sent). */
    private ActivityController<PayMethodActivity> screen() {
        // Each screen gets a new receiver and overwrites ended, so a previous screen's result is
        // never read.
        ended = receiver(Robolectric.setupActivity(Activity.class));
        RequestParams params = new RequestParams();
        params.appId = "77";
        params.mhtOrderNo = "m-1";
        params.mhtOrderAmt = "600";
        params.payChannelType = "12";
        // The activity takes its params and its pre-sign string from these two extras; the
        // pre-sign string repeats the same four params.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMethodActivity.class).putExtra("REQUEST_PARAMS", params)
                .putExtra("PRE_SIGN_STR", "appId=77&mhtOrderNo=m-1&mhtOrderAmt=600&payChannelType=12");
        // Only create runs, so the activity stays unstarted until a test starts and resumes it.
        return Robolectric.buildActivity(PayMethodActivity.class, intent).create();
    }

    @Test
    public void alipayResultStatusesGiveTheirResultCodes() throws Exception {
        // Maps each Alipay resultStatus to the expected outcome: "paid", or the error code
        // ErrorHolder holds afterwards, with "null" meaning none was recorded.
        Map<String, String> codes = new HashMap<>();
        codes.put("9000", "paid");
        codes.put("4000", "PE004");
        codes.put("6001", "null");
        codes.put("8000", "PE004");
        codes.put("6002", "PE002");
        codes.put("1234", "null");
        codes.put(null, "null");   // no result map at all
        for (Map.Entry<String, String> c : codes.entrySet()) {
            PayMethodActivity activity = screen().get();
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", c.getKey());
            Message msg = activity.resultHandler.obtainMessage();
            msg.obj = c.getKey() == null ? null : result;
            // handleMessage is called directly, so the result is handled at once, without the
            // looper.
            activity.resultHandler.handleMessage(msg);
            boolean paid = c.getValue().equals("paid");
            // The status key is the assert message, so a failure names the status that broke.
            assertEquals(c.getKey(), paid ? "paid" : "not paid", ended[0]);
            if (!paid) {
                // String.valueOf turns a null error code into "null", so statuses 6001, 1234 and
                // the missing map check that no error was recorded.
                assertEquals(c.getKey(), c.getValue(), String.valueOf(ErrorHolder.reporter.errorCode));
            }
            // Every status, paid or not, marks the result as given and finishes the screen.
            assertTrue(activity.resultGiven && activity.isFinishing());
        }
    }

    @Test
    public void backFromAlipayWithoutAResultTimesOutAsNotPaid() throws Exception {
        ActivityController<PayMethodActivity> controller = screen();
        PayMethodActivity activity = controller.get();
        // An error is recorded in advance, so the last assert can show that the timeout's cleanup
        // removed it.
        ErrorHolder.reporter.report("PE004", "pay failed");
        activity.alipayCalled = true; // Alipay was called and has not answered
        // Resuming with alipayCalled set and no result yet starts the path that ends the pay as
        // not paid.
        controller.start().resume();
        // Polls up to 100 times at 20 ms intervals, about 2 s in all, running main-looper work
        // each time, until the result is given.
        for (int i = 0; i < 100 && !activity.resultGiven; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.resultGiven && activity.isFinishing());
        assertEquals("not paid", ended[0]);
        assertNull(ErrorHolder.reporter.errorCode); // the cleanup cleared what was recorded
    }
}
