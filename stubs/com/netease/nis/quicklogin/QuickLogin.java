/*
 * Stand-in for the Netease (YiDun) quick-login SDK, one-key login with the SIM's own number (its AAR is
 * served by no registry). prefetchMobileNumber reads the device's line number (none without a SIM) and
 * gives it masked; onePass gives a token carrying the business id and that number, which the SDK's
 * server trades for the number as the carrier's gateway would. The stand-in shows no authorisation page.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import quicklogin.crash.CrashReporter;

public class QuickLogin {
    private static QuickLogin instance;

    private Context context;
    private final String businessId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UnifyUiConfig uiConfig;
    private boolean debug;
    /** the number the last prefetch found, null before one succeeds */
    private String mobile;

    private QuickLogin(Context context, String businessId) {
        this.context = context.getApplicationContext();
        this.businessId = businessId;
        CrashReporter.getInstance().init(businessId, this.context);
    }

    /** The instance for this business id (a new one when the id changes). */
    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null || !instance.businessId.equals(businessId)) {
            instance = new QuickLogin(context, businessId);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        uiConfig = config;
    }

    /** Finds the SIM's number; the listener hears it masked, or why there is none. */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String number = lineNumber();
        String token = UUID.randomUUID().toString();
        main.post(() -> {
            if (TextUtils.isEmpty(number) || number.length() < 11) {
                mobile = null;
                listener.onGetMobileNumberError(token, "无法获取本机号码");
            } else {
                mobile = number.substring(number.length() - 11);
                listener.onGetMobileNumberSuccess(token, mobile.substring(0, 3) + "****" + mobile.substring(7));
            }
        });
    }

    /** The user agrees to log in with the prefetched number: the listener gets the token for the server. */
    public void onePass(QuickLoginTokenListener listener) {
        String number = mobile;
        main.post(() -> {
            if (number == null) {
                listener.onGetTokenError(businessId, "请先预取号");
            } else {
                String token = Base64.encodeToString((businessId + ":" + number).getBytes(StandardCharsets.UTF_8),
                        Base64.NO_WRAP | Base64.URL_SAFE);
                listener.onGetTokenSuccess(token, UUID.randomUUID().toString());
            }
        });
    }

    /** Closes the authorisation page (the stand-in shows none). */
    public void quitActivity() {
    }

    private String lineNumber() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY ? null
                    : telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
