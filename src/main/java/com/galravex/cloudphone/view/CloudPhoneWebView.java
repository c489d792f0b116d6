package com.galravex.cloudphone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The pops' page: script and DOM storage on for the H5 pages and their bridge; it knows the activity it shows over. */
public class CloudPhoneWebView extends WebView {
    private Activity mContext;

    public CloudPhoneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public Activity getMContext() {
        return mContext;
    }

    public void setMContext(Activity context) {
        mContext = context;
    }
}
