/*
 * Holds the HTTPS keep-alive flag and timeouts in volatile statics, so values set by configure are
 * seen on other threads.
 */
package com.cylara.https;

/** Settings of the engine's HTTPS requests: keep-alive and the timeouts (0 = the defaults). */
public final class HttpsSettings {
    static volatile boolean keepAlive;
    static volatile int connectTimeoutMs = 15000;
    static volatile int readTimeoutMs = 15000;

    public static void configure(boolean keepAliveOn, int connectTimeout, int readTimeout) {
        keepAlive = keepAliveOn;
        // Zero or negative falls back to 15000 ms; for example, configure(true, 0, 5000) gives a
        // 15000 ms connect and a 5000 ms read timeout.
        connectTimeoutMs = connectTimeout > 0 ? connectTimeout : 15000;
        readTimeoutMs = readTimeout > 0 ? readTimeout : 15000;
    }
}
