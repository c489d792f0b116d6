/* Stand-in for the Turing SDK's holder of the app context (another company's internals, served by no registry). */
package com.tencent.turingfd.sdk.ams.ad;

import android.content.Context;

public class Hull {
    public static Context context;
}
