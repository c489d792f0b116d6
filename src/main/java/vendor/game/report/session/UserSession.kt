/*
 * A single static field that stays empty until set; it is a separate class from the floating login
 * window of the same name.
 */
package vendor.game.report.session

/** The user id the last Umeng register/login reported, for the pay events after it. */
object UserSession {
    @JvmStatic
    var userId: String = ""
}
