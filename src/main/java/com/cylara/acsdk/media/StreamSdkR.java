package com.cylara.acsdk.media;

/** Handler of one named renderer command. */
public interface StreamSdkR {
    void StreamSdkQ(Object param);
}
