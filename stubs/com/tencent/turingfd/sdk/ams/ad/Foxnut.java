/*
 * Stand-in for the Turing SDK's id tags (another company's internals, served by no registry). The real
 * values are not in this program; these are plain stand-in values.
 */
package com.tencent.turingfd.sdk.ams.ad;

public class Foxnut {
    public static final String TAG_PREFIX = "id_";
    public static final String TAG_SUFFIX = "package_sign";
    public static final String FIRST_TAG = "android_id";
    public static final String SECOND_TAG = "serial";
}
