package sdk.base.common.request

import sdk.login.core.request.LoginApiRequest

/** A new password set with the token of a checked SMS code: {password, newpassword, pwdToken}. */
class SetNewPasswordRequest : LoginApiRequest("/api/user/reset_password")
