/*
 * Every switch and check here answers a constant false, whatever is set elsewhere.
 */
package sdk.storage

/** Switches that hold a cloud phone feature back; none is on in this build. */
object CloudFeatureFlags {
    class Switch {
        fun check() = false
    }

    val featureGate = Switch()
    val exitGuideSwitch = Switch()

    fun isEnabled() = false

    fun canExit() = false
}
