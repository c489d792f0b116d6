/*
 * Holds the monitoring SDK's process-wide static state: the start time, the host's options and the
 * init, network and crash statuses that ReportDataManager reads. preInit records the start time
 * and sets up Java, native and ANR crash capture, all three sharing one callback. init turns the
 * two permission flags and the sampling rate into statuses and the network sampling flag, then
 * starts battery tracking and the STS token request unless both permissions are denied. exit
 * undoes that state, so http events are buffered to the database again afterwards.
 */
package com.galravex.apm;

import android.util.Log;

import com.urlhttp.EventListener;
import com.galravex.apm.bean.ApmOptions;
import com.galravex.apm.crash.xcrash.XCrash;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import apm.sdk.core.common.ApmLogger;
import apm.sdk.core.common.CrashStatus;
import apm.sdk.core.common.InitStatus;
import apm.sdk.core.common.NetStatus;
import apm.sdk.core.monitor.crash.XCrashAnrConfig;
import apm.sdk.core.monitor.crash.XCrashCallbackConfig;
import network.metrics.ApmConfig;
import network.metrics.UrlHttpListenerFactory;

/**
 * @Describe: 管理类
 */
public class ApmManager {
    // 初始化状态
    private static InitStatus mInitStatus = InitStatus.UNKNOWN;
    /**
     * Stays UNKNOWN until init runs; ReportDataManager.reportFilter drops every report while it is
     * NO_PERMISSION.
     */
    private static NetStatus mNetStatus = NetStatus.UNKNOWN;
    private static CrashStatus mCrashStatus = CrashStatus.UNKNOWN;

    private static ApmOptions mApmOptions;

    /**
     * Milliseconds set by preInit; ReportDataManager subtracts it from the current time to get
     * use_time, so it stays 0 if preInit has not run.
     */
    private static long mStartSDKTime;

    private ApmManager() {
    }

    public static CrashStatus crashStatus() {
        return mCrashStatus;
    }

    /**
     * Sets the sampling flag back to false and all three statuses back to UNKNOWN, so a later init
     * starts from a clean state.
     */
    public static void exit() {
        DeviceInfoConstant.unRegisterBatteryUtil();
        ReportDataManager.get().release();
        ApmConfig.Holder.instance.sampled = false;
        mInitStatus = InitStatus.UNKNOWN;
        mNetStatus = NetStatus.UNKNOWN;
        mCrashStatus = CrashStatus.UNKNOWN;
    }

    public static ApmOptions getApmOptions() {
        return mApmOptions;
    }

    public static long getStartSDKTime() {
        return mStartSDKTime;
    }

    public static EventListener.Factory getURLHttpListener() {
        return new UrlHttpListenerFactory();
    }

    /**
     * init never sets mInitStatus itself; it returns early only after DONE has been stored through
     * setInitStatus, so repeated calls before that run again.
     */
    public static void init(int netPermission, int rate, int crashPermission) {
        ApmLogger.log("n:" + netPermission + ",r:" + rate + ",c:" + crashPermission);

        if (mInitStatus == InitStatus.DONE) {
            return;
        }

        if (netPermission == 1) {
            mNetStatus = NetStatus.HAS_PERMISSION;
            // 网络分析采样
            ApmConfig config = ApmConfig.Holder.instance;
            // Draws a value from 1 to 100 and samples when it is at most rate. For example, rate
            // 30 samples with about 30% odds, rate 0 never samples and rate 100 always does.
            // sampled is only ever set to true here; a failed SecureRandom lookup leaves it
            // unchanged.
            SecureRandom random = null;
            try {
                random = SecureRandom.getInstance("SHA1PRNG");
                int value = random.nextInt(100) + 1;
                ApmLogger.log("rd:" + value);
                if (value <= rate) {
                    config.sampled = true;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            mNetStatus = NetStatus.NO_PERMISSION;
            // Without network permission, http events buffered before init are deleted instead of
            // being reported later.
            ReportDataManager.get().deleteAllDataForDB();
            Log.w("SDKConfigure", "网络分析没有权限，请联系运营获取权限");
        }

        if (crashPermission == 1) {
            mCrashStatus = CrashStatus.HAS_PERMISSION;
        } else {
            mCrashStatus = CrashStatus.NO_PERMISSION;
            Log.w("SDKConfigure", "崩溃分析没有权限，请联系运营获取权限");
        }

        // When both permissions are denied, battery tracking and the token request are skipped and
        // only the statuses change.
        if (netPermission != 1 && crashPermission != 1) {
            return;
        }

        DeviceInfoConstant.initBatteryUtil(SDKContextHolder.getApplicationContext());

        ReportDataManager.get().startStsTokenRequest();
    }

    public static InitStatus initStatus() {
        return mInitStatus;
    }

    public static NetStatus netStatus() {
        return mNetStatus;
    }

    /**
     * Needs the application context from SDKContextHolder, which is read four times here.
     */
    public static void preInit() {
        mStartSDKTime = System.currentTimeMillis();

        DeviceInfoConstant.initCPUUtil();
        // 崩溃初始化
        XCrash.InitParameters params = new XCrash.InitParameters();
        XCrashCallbackConfig callback = new XCrashCallbackConfig();
        params.javaCrashEnabled = true;
        params.javaCallback = callback;
        params.hye = 10;
        params.b = 10;
        params.a = false;
        params.hyf = false;
        params.nativeCrashEnabled = true;
        params.nativeCallback = callback;
        params.e = 10;
        params.h = 10;
        params.g = false;
        params.f = false;
        params.anrEnabled = true;
        params.anrConfig = new XCrashAnrConfig();
        params.anrCallback = callback;
        params.l = 10;
        params.n = false;
        params.m = false;
        params.xqf = 1000;
        // Crash logs go to the app's external "crash" files directory, or to internal files
        // storage when external storage returns null.
        File externalFilesDir = SDKContextHolder.getApplicationContext().getExternalFilesDir("crash");
        params.logDir = (externalFilesDir == null ? SDKContextHolder.getApplicationContext().getFilesDir() : externalFilesDir)
                .getAbsolutePath();
        params.appVersion = GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext());
        XCrash.init(SDKContextHolder.getApplicationContext(), params);
    }

    public static void setApmOptions(ApmOptions apmOptions) {
        mApmOptions = apmOptions;
    }

    public static void setInitStatus(InitStatus status) {
        mInitStatus = status;
    }

    public static void setLogEnable(boolean enable) {
        ApmLogger.enabled = enable;
    }
}
