package com.galravex.lib.network.net.domain

/**
 * The domain set requests go to, named by the setting HttpConstant.SDK_DOMAIN.
 */
enum class DomainType(val value: String) {
    DEFAULT("DEFAULT");

    companion object {
        /** The type of that value; DEFAULT for any other. */
        fun fromValue(value: String?): DomainType = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
