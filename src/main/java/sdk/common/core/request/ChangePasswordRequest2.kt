package sdk.common.core.request

typealias ChangePasswordRequest2 = sdk.base.common.request.SetNewPasswordRequest<Any?>
