package login.request

import sdk.login.core.request.LoginApiRequest

/** Password login: {username, password, device_id, is_cancel, login params} → LoginBean. */
class PasswordLoginRequest : LoginApiRequest("/api/user/login")
