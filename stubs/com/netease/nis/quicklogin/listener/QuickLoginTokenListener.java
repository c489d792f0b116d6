/* Stand-in for the Netease quick-login SDK: what onePass tells, the token the SDK's server checks (see QuickLogin). */
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);
}
