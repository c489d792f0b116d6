package com.zallevan.client.launch;

import android.os.Bundle;

/**
 * The address ("host:port") of a cloud phone's upload socket: the launch setting "uploadWsAddress.<userPhoneId>",
 * else "uploadWsAddress".
 */
public final class StreamSdkW {
    public static String StreamSdkW(Bundle params) {
        String userPhoneId = params == null ? null : params.getString("userPhoneId");
        StreamSdkQ settings = StreamSdkQ.StreamSdkE();
        return settings.StreamSdkQ("uploadWsAddress." + userPhoneId, settings.StreamSdkQ("uploadWsAddress", ""));
    }
}
