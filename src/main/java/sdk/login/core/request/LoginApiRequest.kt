/*
 * Every login request is a LoginApiRequest with its own path, and the subclasses add nothing else.
 * setBaseUrl reads the domain config whenever the base class asks. All of them therefore reach the
 * same login server and follow any change of the domain set.
 */
package sdk.login.core.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** A request to the login server: the path under the base address of the domain set in use. */
open class LoginApiRequest(private val path: String) : AbsBaseRequest() {
    /**
     * Returns the path given at construction, unchanged every time.
     */
    override fun setUrl(): String = path

    /**
     * Not cached: each call asks DomainConfigFactory again.
     */
    override fun setBaseUrl(): String = DomainConfigFactory.getDomainConfig().baseUrl
}

/** One-key login settings: {} → InitYiDunBean. */
class OneKeyConfigRequest : LoginApiRequest("/api/user/onekey/config")

/** One-key login with a quick-login token: {token, accessToken, is_cancel, login params} → LoginBean. */
class OneKeyLoginRequest : LoginApiRequest("/api/user/onekey/login")

/** Login with the saved X-Token: {uid, login params} → LoginBean. */
class TokenLoginRequest : LoginApiRequest("/api/user/token_login")

/** Register (type 1) or log in with an account and password: {username, password[, type][, isQuickReg]} → LoginBean. */
class RegisterRequest : LoginApiRequest("/api/user/register")

/** An account and password for fast register: {} → FastRegisterUserDataBean. */
class FastRegisterInfoRequest : LoginApiRequest("/api/user/fast_register_info")

/** The game the account plays: {user_id, user_account, user_nickname, game_id, promote_id}. */
class UpdateGameIdRequest : LoginApiRequest("/api/user/update_game")

/** A new password in place of the old: {username, password, newpassword, uid}. */
class ChangePasswordRequest : LoginApiRequest("/api/user/change_password")

/** Checks an SMS code: {phone, code, uid, event} → a token for the next step. */
class VerifyCodeRequest : LoginApiRequest("/api/sms/verify")

/** The account's real name and id card: {name, idcard} → {ageStatus}. */
class RealNameRequest : LoginApiRequest("/api/user/real_name")

/** Sends an SMS code to a phone {phone}, to an account's phone {uid} or to a login's phone {utoken}. */
class SendCodeRequest : LoginApiRequest("/api/sms/send")
