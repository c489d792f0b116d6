/*
 * Turns uncaught Java crashes into report strings for a crash handler base class. init stores the
 * app id and context once and picks the storage directory. interceptHandleException returns false
 * only for throwables whose stack trace mentions the package prefix it checks. buildCrashInfo
 * serializes the throwable and device details into a query-style string whose value parameter is
 * URL-encoded JSON.
 */
package quicklogin.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.nis.basesdk.Logger;
import com.netease.nis.basesdk.crash.BaseJavaCrashHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class CrashReporter extends BaseJavaCrashHandler {
    public String appId;
    /**
     * It is static, so the setup in init runs once per process.
     */
    public static boolean initialized;
    public Context context;

    public static CrashReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        /**
         * The holder class creates the single instance on the first getInstance call.
         */
        public static final CrashReporter INSTANCE = new CrashReporter();
    }

    @Override
    public String buildCrashInfo(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=quickpass_sdk_crash");
        sb.append("&version=").append("3.1.7");
        sb.append("&bid=").append(appId);
        sb.append("&nts=").append(System.currentTimeMillis());
        sb.append("&tt=1");
        // This needs init to have set context first; before that, context is null.
        sb.append("&ip=").append(UnifyUiConfigFactory.getIp(context));
        sb.append("&dns=").append(UnifyUiConfigFactory.getDns(context));
        sb.append("&type=").append(5);
        sb.append("&name=").append("crash");
        // value is the last parameter and carries the URL-encoded JSON built below.
        sb.append("&value=");

        JSONObject jo = new JSONObject();
        try {
            String c = ex.toString();
            String r = ex.getMessage();
            if (r == null) {
                r = "";
            }
            // Removing the message leaves only the class part in cn. For example,
            // "java.lang.IllegalStateException: bad" becomes "java.lang.IllegalStateException: ".
            // A null message is treated as empty, so the text stays unchanged.
            c = c.replace(r, "");
            jo.put("cn", c);
            jo.put("cr", ex.getMessage());
            jo.put("ck", Log.getStackTraceString(ex));
            jo.put("ct", System.currentTimeMillis());
            jo.put("m", Build.MODEL);
            jo.put("os", Build.VERSION.RELEASE);
        } catch (Exception e) {
            // If filling fails partway, the fields already put are still sent.
            Logger.e(e.getMessage());
        }

        try {
            String content = jo.toString();
            // If encoding fails, value stays empty and the rest of the string is still returned.
            sb.append(URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.e("CrashHandler", "encode失败");
        }

        return sb.toString();
    }

    @Override
    public boolean interceptHandleException(Throwable throwable) {
        String errorText = Log.getStackTraceString(throwable);
        if (errorText == null) {
            return false;
        }
        return !errorText.contains("com.netease.nis.quicklogin.");
    }

    public void init(String appId, Context context) {
        if (!initialized) {
            // The app-specific external nCrash directory is used when available; when
            // getExternalFilesDir returns null, the internal files directory is used.
            if (context.getExternalFilesDir("nCrash") != null) {
                super.initialize(context.getExternalFilesDir("nCrash").toString());
            } else {
                super.initialize(context.getFilesDir().toString());
            }
            this.appId = appId;
            this.context = context;
            initialized = true;
        }
    }

}
