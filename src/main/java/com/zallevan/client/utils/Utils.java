/*
 * Small helpers over the play session, the package manager and drawables. The play-session helpers
 * read PlaySession's shared bundle directly, so they see whatever was last put there.
 */
package com.zallevan.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public final class Utils {

    /** The box of the played phone ("" when none is played). */
    public static String getPlayingBoxId() {
        // A missing boxId key gives "", the same answer as when no phone is played.
        return getPlayParams().getString("boxId", "");
    }

    /** The params of the current play session. */
    public static Bundle getPlayParams() {
        return com.zallevan.client.request.PlaySession.getInstance().getBundle();
    }

    /** Is the app installed here? */
    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            // Flags 0 asks for no extra data; a missing package shows only as
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The drawable as a bitmap (null when it has no size). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, not copied, so changing the result
        // changes the drawable's bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Colour and shape drawables can report -1 for their size; that gives null here instead of
        // reaching createBitmap, which rejects sizes of 0 or less.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before drawing, or the drawable would draw into whatever bounds it had
        // before, possibly empty ones.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
