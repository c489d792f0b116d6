/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the cloud player's float button and menu, as the app lays them out.
 */
package com.sq.sdk.cloudgame;

import android.graphics.drawable.Drawable;
import android.util.Size;

public class FloatUIConfig {
    public int floatIconResId;
    /** the float icon loaded from an address, in place of floatIconResId */
    public Drawable floatIconDrawable;
    public int[] floatBtnNetRTTImgResId;
    public boolean isAutoOpenFloatWindow;
    public boolean enableBlurBackground;
    public int floatMenuGravity;
    public int[] floatIconLocation;
    public int floatMenuLayoutResId;
    public String[] menuNetRTTColors;
    public IFloatUIEventListener floatUIEventListener;
    /** views of the menu whose taps go to ICloudSdkListener.onMenuClick */
    public int[] customizeViewIds;
    public Size floatBtnSize;
}
