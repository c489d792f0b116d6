/*
 * A single process-wide value that stays 0 until first set.
 */
package sdk.core.pay.util

/** The pay method of the order being paid (set when the cashier places it). */
object PayRuntimeState {
    var payType: Int = 0
}
