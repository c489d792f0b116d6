package com.galravex.lib.network.net.domain

/**
 * The addresses of one domain set: the servers' base address and the agreement pages under it.
 */
class DomainConfig(val baseUrl: String) {
    val userResignPrivacy = "$baseUrl/h5/agreement/register"
    val userPrivacy = "$baseUrl/h5/agreement/privacy"
    val childrenPrivacy = "$baseUrl/h5/agreement/children"
    val thirdListPrivacy = "$baseUrl/h5/agreement/third_list"
}
