/*
 * Robolectric tests of purchases started from the game side. loggedIn inits the SDK through
 * StatisticsTest.initedGame, may first store a uid and token in the login preferences, and records
 * how many server requests came before. cashier sends GN_buyItemWithYB with PURCHASE and waits for
 * PayActivity's list, choose clicks one pay method's icon, and placed and the NG_PayResult checks
 * then follow the order. served counts requests from mark onward, and rowKept reads the local
 * order table to see whether an order row survived. PayRoutes sets the pay ways game 77 offers and
 * whether pay is allowed. An emulator fingerprint and the installed packages decide which branch a
 * pay way takes.
 */
package com.galravex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.pay.PayOrderBean;
import com.galravex.lib.db.pay.PayOrderSql;
import com.galravex.pay.bean.PayListBean;
import com.galravex.pay.wechat.WechatPayWebActivity;
import com.galravex.statistics.StatisticsTest;

import org.cocos2dx.cpp.Game;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pay.list.adapter.PayListAdapter;
import standin.PayRoutes;

/** Purchases from the game: SDK init, a logged-in user, GN_buyItemWithYB and clicks on the cashier. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The order every test buys: price 6, server North, role hero, product p-60. Its trade_no cp-1
     * comes back as ext in NG_PayOrderResult.
     */
    private static final String PURCHASE = "{\"price\":\"6\",\"role_id\":\"r-1\",\"role_name\":\"hero\",\"server_id\":\"s-1\","
            + "\"server_name\":\"North\",\"prodid\":\"p-60\",\"props_name\":\"60 gems\",\"trade_no\":\"cp-1\"}";

    /** Requests the stand-in took before this test's purchase. */
    private static int mark;

    /**
     * Restores the default pay ways and pay permission, and resets the pay-init state that the
     * next test's loggedIn starts from.
     */
    @After
    public void reset() {
        PayRoutes.ways("77");
        PayRoutes.allowPay("1001", true);
        SDKConstant.IS_INIT_PAY = false;
        GMPayManager.INSTANCE.onPayInit(0);
    }

    /** The SDK inited for game 77, with the user logged in as the login leaves it (uid and token kept). */
    public static Game loggedIn(boolean user) throws Exception {
        // With user false no uid or token is written, which is how the last test makes order
        // placement fail. commit writes synchronously, so the values are in place before init
        // reads them.
        if (user) {
            RuntimeEnvironment.getApplication().getSharedPreferences("xqhy_sp_login", 0).edit()
                    .putString("xqhy_uid", "u-7").putString("X-Token", "token-7").commit();
        }
        Game game = StatisticsTest.initedGame();
        // Messages from init are cleared so later waits see only the purchase's messages.
        game.messages().clear();
        // mark is static and shared with served, so it holds for one game per test.
        mark = game.server.requests().size();
        return game;
    }

    /**
     * Counts exact matches after mark only; for example, after two status polls it returns 2
     * whatever init sent before.
     */
    private static long served(Game game, String request) {
        List<String> all = game.server.requests();
        return all.subList(mark, all.size()).stream().filter(request::equals).count();
    }

    /**
     * Registers the package with Robolectric's package manager so the pay code finds that app
     * installed.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The cashier open with its pay methods listed. */
    public static RecyclerView cashier(Game game) throws Exception {
        game.call("GN_buyItemWithYB", PURCHASE);
        // Returns null until PayActivity is on top and its adapter has items, so runUntil keeps
        // running the game until then.
        RecyclerView list = game.runUntil(() -> game.top() instanceof PayActivity
                && ((RecyclerView) game.view("game_pay_rcy")).getAdapter().getItemCount() > 0
                ? (RecyclerView) game.view("game_pay_rcy") : null);
        assertNotNull(list);
        // Robolectric lays nothing out by itself. Measuring at 900 wide and up to 1600 tall, then
        // laying out, creates the rows' view holders that later lookups need.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 900, list.getMeasuredHeight());
        return list;
    }

    /** The list's rows bound again, as after a change of its items; the row at that position. */
    private static View rebind(RecyclerView list, int position) {
        // notifyDataSetChanged followed by measure and layout binds the rows again. The returned
        // row may be the same recycled view, which the caller checks with assertSame.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 900, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the icon of the pay method with that pay_way. */
    private static void choose(Game game, RecyclerView list, int payWay) {
        // Finds the item by pay_way rather than by position, since the server's list decides
        // positions; it throws if no item matches.
        List<PayListBean> items = ((PayListAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPay_way() == payWay) {
                list.findViewHolderForAdapterPosition(i).itemView
                        .findViewById(list.getResources().getIdentifier("img_pay_icon", "id", game.top().getPackageName()))
                        .performClick();
                // idle runs the work the click queued before returning.
                game.idle();
                return;
            }
        }
        throw new AssertionError("no pay way " + payWay);
    }

    /**
     * payType can differ from the chosen pay way; for example, Alipay chosen as way 1 is placed as
     * type 3 on an emulator.
     */
    private static JSONObject placed(Game game, int payType) throws Exception {
        JSONObject order = game.runUntil(() -> game.message("NG_PayOrderResult"));
        assertNotNull(order);
        assertTrue(order.toString(), order.getBoolean("success"));
        assertEquals(payType, order.getInt("payType"));
        assertEquals("cp-1", order.getString("ext"));
        return order;
    }

    /**
     * Scans every kept order row for a matching order number.
     */
    private static boolean rowKept(String orderNo) {
        for (PayOrderBean row : PayOrderSql.INSTANCE.query()) {
            if (orderNo.equals(row.getOrder())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cashierListsTheServersPayMethodsAndNeedsTheRequiredFields() throws Exception {
        // Three ways for game 77 give three rows, with Alipay listed first.
        PayRoutes.ways("77", 1, 24, 22);
        Game game = loggedIn(true);
        RecyclerView list = cashier(game);

        // getChildCount counts laid-out rows, and it equals the item count here because all three
        // rows fit in the 1600 height.
        assertEquals(3, list.getChildCount());
        assertEquals("支付宝", ((TextView) list.getChildAt(0).findViewById(game.top().getResources()
                .getIdentifier("tv_pay_name", "id", game.top().getPackageName()))).getText().toString());
        assertEquals("￥6", ((TextView) game.view("tv_pay_money")).getText().toString());
        assertEquals("60 gems", ((TextView) game.view("tv_pay_msg")).getText().toString());
        assertEquals("区服：North，角色：hero", ((TextView) game.view("tv_pay_game_info")).getText().toString());

        // the Alipay row bound again to a pay way with no icon of its own keeps no Alipay icon
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        ((PayListAdapter) list.getAdapter()).getItems().get(0).setPay_way(99);
        assertSame(row, rebind(list, 0));
        assertNull(((ImageView) row.findViewById(row.getResources().getIdentifier("img_pay_icon", "id", game.top().getPackageName()))).getDrawable());

        game.back();
        long asked = served(game, "POST /api/v1/pay/types");
        // An empty role_name is refused before the cashier opens and before any pay types request,
        // with a failing NG_PayOrderResult.
        game.call("GN_buyItemWithYB", PURCHASE.replace("\"hero\"", "\"\""));
        // A never-true condition just lets 300 ms of queued work run.
        game.waitFor(() -> false, 300);
        assertFalse(game.top() instanceof PayActivity);
        assertEquals(asked, served(game, "POST /api/v1/pay/types"));
        JSONObject refused = game.message("NG_PayOrderResult");
        assertFalse(refused.getBoolean("success"));
        assertEquals("支付参数可能为空", refused.getString("msg"));
    }

    @Test
    public void alipayAppOrderIsPlacedAndTheAlipayStandInLeavesItUnpaid() throws Exception {
        PayRoutes.ways("77", 1, 2);
        Game game = loggedIn(true);
        choose(game, cashier(game), 1);

        String orderNo = placed(game, 1).getString("order_no");
        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertFalse(paid.getBoolean("success"));
        // The message carries Alipay's not-paid result, and exactly one channel request was made.
        assertEquals("not paid (ONLINE)", paid.getString("msg"));
        assertEquals(1, served(game, "GET /api/v1/pay/channel"));
        assertFalse(game.top() instanceof PayActivity);
        // the cashier's payResultError deletes the order it had just kept
        assertFalse(rowKept(orderNo));
    }

    @Test
    public void wechatH5PageThenThreeUnpaidAnswersIsAPayError() throws Exception {
        // With WeChat installed, way 2 opens WechatPayWebActivity on the order's H5 page.
        install("com.tencent.mm");
        Game game = loggedIn(true);
        choose(game, cashier(game), 2);

        String orderNo = placed(game, 2).getString("order_no");
        WechatPayWebActivity page = game.runUntil(() -> game.top() instanceof WechatPayWebActivity ? (WechatPayWebActivity) game.top() : null);
        assertNotNull(page);
        WebView web = page.webView;
        assertEquals(game.server.url("/pay/h5/" + orderNo), shadowOf(web).getLastLoadedUrl());
        // The page is loaded with a Referer header, and the WebView is the only root child of the
        // content view.
        assertEquals("http://127.0.0.1", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(web, ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));

        // back with a page to go back to stays on the pay page
        game.follow(game.server.url("/pay/h5/" + orderNo + "?step=2"));
        game.back();
        assertSame(page, game.top());
        // The second back leaves the page, and resume starts status polling. Three unpaid answers
        // end in a pay error, and the order row stays kept.
        game.back();
        game.resume();
        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertFalse(paid.getBoolean("success"));
        assertEquals("支付失败", paid.getString("msg"));
        assertEquals(3, served(game, "POST /api/v1/pay/status"));
        assertFalse(game.top() instanceof PayActivity);
        assertTrue(rowKept(orderNo));
    }

    @Test
    public void aggregatedH5OrderMarkedPaidIsAPaySuccessAndItsRowGoes() throws Exception {
        install("com.tencent.mm");
        Game game = loggedIn(true);
        choose(game, cashier(game), 24);

        String orderNo = placed(game, 24).getString("order_no");
        WechatPayWebActivity page = game.runUntil(() -> game.top() instanceof WechatPayWebActivity ? (WechatPayWebActivity) game.top() : null);
        assertEquals(game.server.url("/pay/h5/" + orderNo), shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(rowKept(orderNo));

        // Marking the order paid before returning makes the poll succeed. The result carries
        // payType 24 and the order number, and the row is deleted.
        PayRoutes.markPaid(orderNo);
        game.back();
        game.resume();
        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertTrue(paid.getBoolean("success"));
        assertEquals(24, paid.getInt("payType"));
        assertEquals(orderNo, paid.getString("order_no"));
        assertFalse(rowKept(orderNo));
    }

    @Test
    public void alipayMiniProgramGoesToTheAlipayAppAndPollsOnReturn() throws Exception {
        install("com.eg.android.AlipayGphone");
        Game game = loggedIn(true);
        choose(game, cashier(game), 22);

        String orderNo = placed(game, 22).getString("order_no");
        // outside collects intents sent to other apps; the first one goes to Alipay and carries
        // the order in its orderInfo JSON.
        Intent alipay = game.runUntil(() -> game.outside.isEmpty() ? null : game.outside.get(0));
        assertEquals("com.eg.android.AlipayGphone", alipay.getPackage());
        assertEquals(orderNo, new JSONObject(alipay.getStringExtra("orderInfo")).getString("order_no"));

        // Resuming as if back from Alipay starts polling, and three unpaid answers end in failure.
        game.resume();
        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertFalse(paid.getBoolean("success"));
        assertEquals(3, served(game, "POST /api/v1/pay/status"));
    }

    @Test
    public void onAnEmulatorAlipayPaysByQrCodeWhichPollsUntilPaid() throws Exception {
        // An emulator fingerprint switches Alipay and WeChat to QR code pages, and way 12 is
        // refused with a toast.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        Game game = loggedIn(true);
        RecyclerView list = cashier(game);
        choose(game, list, 12);
        assertEquals("当前环境不支持该支付方式", ShadowToast.getTextOfLatestToast());
        choose(game, list, 1);

        PayCodeActivity page = game.runUntil(() -> game.top() instanceof PayCodeActivity ? (PayCodeActivity) game.top() : null);
        assertNotNull(page);
        // Alipay is placed as type 3 on the code page, whose bitmap is 100 pixels wide.
        String orderNo = placed(game, 3).getString("order_no");
        ImageView code = (ImageView) game.view("pay_code_img");
        assertEquals(100, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        assertEquals("请使用支付宝扫码支付", ((TextView) game.view("pay_code_tip")).getText().toString());
        // At least two polls pass with no result while unpaid. After markPaid the next poll
        // succeeds, finishes the page and deletes the row.
        game.runUntil(() -> served(game, "POST /api/v1/pay/status") >= 2);
        assertNull(game.message("NG_PayResult"));

        PayRoutes.markPaid(orderNo);
        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertTrue(paid.getBoolean("success"));
        assertEquals(3, paid.getInt("payType"));
        assertTrue(page.isFinishing());
        assertFalse(rowKept(orderNo));
    }

    @Test
    public void aWechatQrCodeClosedUnpaidIsAskedOnceMoreAndIsAPayError() throws Exception {
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        Game game = loggedIn(true);
        choose(game, cashier(game), 2);
        game.runUntil(() -> game.top() instanceof PayCodeActivity);
        // WeChat is placed as type 4 on the code page.
        String orderNo = placed(game, 4).getString("order_no");
        assertEquals("请使用微信扫码支付", ((TextView) game.view("pay_code_tip")).getText().toString());

        long asked = served(game, "POST /api/v1/pay/status");
        // Closing the page asks for the status exactly once more, then reports failure and keeps
        // the row.
        game.view("pay_code_close").performClick();
        JSONObject paid = game.runUntil(() -> game.message("NG_PayResult"));
        assertFalse(paid.getBoolean("success"));
        assertEquals("支付失败", paid.getString("msg"));
        assertEquals(asked + 1, served(game, "POST /api/v1/pay/status"));
        assertTrue(rowKept(orderNo));
    }

    @Test
    public void payNotAllowedByInitShowsTheNoPermissionMessageAndPlacesNothing() throws Exception {
        // With pay not allowed for 1001, init leaves IS_INIT_PAY false; buying then shows a toast
        // and sends no request under /api/v1/pay/.
        PayRoutes.allowPay("1001", false);
        Game game = loggedIn(true);
        game.call("GN_buyItemWithYB", PURCHASE);
        game.waitFor(() -> false, 300);

        assertFalse(SDKConstant.IS_INIT_PAY);
        assertEquals("支付模块没有权限，请联系运营", ShadowToast.getTextOfLatestToast());
        assertFalse(game.top() instanceof PayActivity);
        List<String> all = game.server.requests();
        assertEquals(0, all.subList(mark, all.size()).stream().filter(r -> r.contains("/api/v1/pay/")).count());
    }

    @Test
    public void withoutALoggedInUserTheOrderIsRefusedAndTheCashierCloses() throws Exception {
        PayRoutes.ways("77", 24);
        // No user is stored, so choosing way 24 fails with the same message as result and toast,
        // the cashier closes and no pay result follows.
        Game game = loggedIn(false);
        choose(game, cashier(game), 24);

        JSONObject order = game.runUntil(() -> game.message("NG_PayOrderResult"));
        assertFalse(order.getBoolean("success"));
        assertEquals("not logged in", order.getString("msg"));
        assertEquals("not logged in", ShadowToast.getTextOfLatestToast());
        assertFalse(game.top() instanceof PayActivity);
        assertNull(game.message("NG_PayResult"));
    }
}
