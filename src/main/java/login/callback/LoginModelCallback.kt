package login.callback

typealias LoginModelCallback = LoginModelCallback2
