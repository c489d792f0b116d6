package com.galravex.lib.network.net.domain

import com.galravex.lib.network.net.HttpConstant

/**
 * The addresses of a domain set, from the settings (HttpConstant.SDK_BASE_URL for DEFAULT).
 */
object DomainConfigFactory {
    fun getDomainConfig(type: DomainType = DomainType.fromValue(HttpConstant.SDK_DOMAIN)): DomainConfig =
        when (type) {
            DomainType.DEFAULT -> DomainConfig(HttpConstant.SDK_BASE_URL)
        }
}
