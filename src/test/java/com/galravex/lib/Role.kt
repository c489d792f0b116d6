/*
 * Declares the bean and request that the SDK tests send through AbsBaseRequest. RoleRequest posts
 * to /test/role on the base address DomainConfigFactory holds, and its responses parse into
 * RoleBean, whose level is read from role_level.
 */
package com.galravex.lib

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.urlhttp.annotation.JsonKey

/** A bean of the kind the SDK's requests parse into: a Kotlin data class with a renamed field. */
data class RoleBean(val roleName: String?, @field:JsonKey("role_level") val level: Int, val items: List<String>?)

/** A request of the kind the SDK's parts write: the base address from the settings, a path of its own. */
class RoleRequest : AbsBaseRequest() {
    override fun setUrl() = "/test/role"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
