/*
 * Stand-in for the WebView engine's part of WebChromeClient.FileChooserParams.parseResult (Robolectric's
 * WebView has no engine behind it): the chosen file's URI from a picker or camera answer, null when none.
 * Registered for every test and the start in robolectric.properties.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs this static in place of the framework's parseResult whenever code under test
 * calls it; only the intent's single data URI is read, so ClipData carrying several files still
 * yields at most one URI.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        // Any of the three checks alone gives null: RESULT_CANCELED with a URI attached, a null
        // intent, or an intent without a data URI.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[]{data.getData()};
    }
}
