/*
 * Holds the token request's answer as StsTokenRequest reads it: a platform of exactly "tencent"
 * picks Tencent, any other value Aliyun, and stsToken then rides on every upload's query.
 */
package com.galravex.statistics.bean

/**
 * The auth (STS token) answer for one app id: where its reports go, the token they carry, and the
 * APM switches (1 = allowed) with the network sampling rate in percent, and whether the app may take
 * payments and report to the ad platform (1 = allowed).
 */
class AuthBean {
    var platform: String = ""
    var stsToken: String = ""
    var netPermission: Int = 0
    var netRate: Int = 0
    var crashPermission: Int = 0
    var payPermission: Int = 0
    var tripartitePermission: Int = 0
}
