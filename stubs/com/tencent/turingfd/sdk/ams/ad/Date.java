/* Stand-in for the Turing SDK's cached value holder (another company's internals, served by no registry). */
package com.tencent.turingfd.sdk.ams.ad;

public class Date<T> {
    public T value;
    public long updateTime;
    /** How long after updateTime the value holds, in ms; 0 = it never expires. */
    public long expireTime;

    public T get() {
        if (expireTime != 0 && System.currentTimeMillis() - updateTime > expireTime) {
            return null;
        }
        return value;
    }
}
