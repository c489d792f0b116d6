package com.galravex.cloudphone.util

/** The cloud phone's H5 pages, under the H5 address of the init answer. */
object CloudPhoneUrlConstant {
    var h5Url: String? = null

    /** The cloud phone list. */
    val baseUrl: String get() = "$h5Url/index.html"

    /** The Referer the H5 server takes the pages' requests from. */
    val referer: String get() = "$h5Url/"
}
