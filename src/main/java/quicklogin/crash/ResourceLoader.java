/*
 * Looks up drawable and animation resources by name in the application's package through one
 * shared instance that the first getInstance call creates. Lookups return null or 0 when the name
 * is unknown or the loader was built without a context.
 */
package quicklogin.crash;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.netease.nis.basesdk.Logger;

/**
 * 主要用于加载drawable、anim等资源文件
 */
public class ResourceLoader {
    /**
     * Set by the first successful getInstance; contexts passed in later calls are ignored.
     */
    public static volatile ResourceLoader instance;
    public Context appContext = null;
    public Resources resources;

    public ResourceLoader(Context context) {
        if (null != context)
            this.appContext = context.getApplicationContext();
        if (null != context) {
            resources = context.getResources();
        }
        LayoutInflater.from(context);
    }

    public static ResourceLoader getInstance(Context appContext) {
        if (instance == null) {
            try {
                instance = new ResourceLoader(appContext);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
        return instance;
    }

    public Drawable getDrawable(String drawablename) {
        if (resources == null || drawablename == null) {
            return null;
        }
        // getIdentifier returns 0 when no drawable has this name, and that case becomes null here.
        int id = resources.getIdentifier(drawablename, "drawable", appContext.getPackageName());
        if (id == 0) {
            return null;
        } else {
            return resources.getDrawable(id);
        }
    }

    public int getDrawableId(String drawablename) {
        if (resources == null || drawablename == null) {
            return 0;
        }
        // This is the same lookup as getDrawable but returns the raw id, which is 0 when the name
        // is not found.
        return resources.getIdentifier(drawablename, "drawable", appContext.getPackageName());
    }

    public int getAnimId(String levelListDrawable) {
        if (resources == null || levelListDrawable == null) {
            return 0;
        }
        // The anim resource type is searched here instead of drawable, and an unknown name gives
        // 0.
        int animId = resources.getIdentifier(levelListDrawable, "anim", appContext.getPackageName());
        return animId;
    }


}
