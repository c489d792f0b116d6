/* Stand-in for Bugly's crash handling callback (Bugly is not served by any registry). */
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    void onCrashHandleStart(boolean isNativeCrash);

    byte[] getCrashExtraData(boolean isNativeCrash, String crashType, String errorAddr, String processName,
                             int pid, long crashTime);

    boolean onCrashHandleEnd(boolean isNativeCrash);

    String getCrashExtraMessage(boolean isNativeCrash, String crashType, String errorAddr, String processName,
                                int pid, long crashTime);

    boolean onCrashSaving(boolean isNativeCrash, String crashType, String errorAddr, String logPath,
                          String processName, int pid, long crashTime, String packageVersionName,
                          String packageVersionCode, String packageName, String deviceIdentifier);
}
