/*
 * Stand-in for the Alipay SDK's pay-result page and the small helper (Util) the NowPay plugin and its
 * HUD call beside it: dp to px, an asset image, a form signature check (MD5 of data + "&" + key) and
 * whether an app is installed. No payment happens here.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PayResultActivity extends Activity {
    public static final class Util {
        private Util() {
        }

        /** dp to px */
        public static int dpToPx(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        /** dp to px, unrounded */
        public static float dpToPxUnrounded(float dp, Context context) {
            return dp * context.getResources().getDisplayMetrics().density;
        }

        /** An image from the assets (null when it is not there). */
        public static Drawable assetDrawable(Context context, String file) {
            try (InputStream in = context.getAssets().open(file)) {
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                return null;
            }
        }

        /** Whether sign is MD5(data + "&" + key). */
        public static boolean isSignValid(String data, String sign, String key) {
            if (data == null || sign == null) {
                return false;
            }
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest((data + "&" + key).getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString().equalsIgnoreCase(sign);
            } catch (Exception e) {
                return false;
            }
        }

        /** Whether the app is installed. */
        public static boolean isInstalled(Context context, String pkg) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Whether the app is installed and can be launched. */
        public static boolean isLaunchable(Context context, String pkg) {
            return isInstalled(context, pkg) && context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
        }
    }
}
