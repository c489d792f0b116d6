/*
 * Entry point of the NowPay plugin. Building it marks the SDK's plugin as inited and makes it the
 * static instance; the setters store the cashier's options and receiver, and pay() runs
 * PayChecker. Every pay result goes out through the static deliver(), which finds the receiver
 * through instance, so it reaches whichever plugin was built last.
 */
package com.bramelio.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.pay.PayChecker;
import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.manager.state.SdkState;
import sdk.core.pay.nowpay.NowPayManager;

/**
 * The NowPay plugin as the cashier drives it: pay(preSignStr) checks the environment and opens the
 * pay-method screen; the result (respCode, errorCode, respMsg) goes to the receiver. A failed check
 * ends the pay as failed, posted to the main looper as the screen's results arrive, so the cashier's
 * callback, set after pay() returns, hears it.
 */
public final class BramelioPlugin implements NowPayManager.Plugin {
    /**
     * Set by each constructor; volatile so deliver() on any thread sees the latest plugin.
     */
    public static volatile BramelioPlugin instance;

    public final Activity activity;
    public Object loading;
    public int miniProgramEnv;
    public NowPayManager receiver;

    public BramelioPlugin(Activity activity) {
        this.activity = activity;
        SdkState.instance.pluginInited = true;
        instance = this;
    }

    @Override
    public BramelioPlugin setCustomLoading(Object loading) {
        this.loading = loading;
        return this;
    }

    @Override
    public BramelioPlugin setMiniProgramEnv(int env) {
        this.miniProgramEnv = env;
        return this;
    }

    @Override
    public BramelioPlugin setCallResultReceiver(NowPayManager receiver) {
        this.receiver = receiver;
        return this;
    }

    @Override
    public void pay(String preSignStr) {
        // Cleared first so the fields read below come only from this check.
        ErrorHolder.reporter.clear();
        PayChecker checker = new PayChecker();
        if (checker.checkEnvironment(activity, preSignStr)) {
            checker.launchPayMethodActivity();
        } else {
            // Read now, before posting, so the posted result keeps this check's error even if the
            // reporter changes first.
            String errorCode = ErrorHolder.reporter.errorCode, respMsg = ErrorHolder.reporter.respMsg;
            // "01" is the failed code, the same one PayMethodActivity's deliverResult() uses.
            new Handler(Looper.getMainLooper()).post(() -> deliver("01", errorCode, respMsg));
        }
    }

    @Override
    public void onActivityDestroy() {
        // With the receiver gone, deliver() drops any later result.
        receiver = null;
    }

    /** The pay's end, to the receiver of the plugin in use. */
    public static void deliver(String respCode, String errorCode, String respMsg) {
        // One read of the volatile field, so the null check and the receiver lookup use the same
        // plugin.
        BramelioPlugin plugin = instance;
        NowPayManager receiver = plugin == null ? null : plugin.receiver;
        if (receiver != null) {
            receiver.onPayResult(respCode, errorCode, respMsg);
        }
    }
}
