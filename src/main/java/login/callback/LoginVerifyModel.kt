package login.callback

/** Kept by the password login presenter beside its LoginModel; the verify logins have their own presenters. */
class LoginVerifyModel
