/*
 * A single mutable field that stays empty until something assigns the channel.
 */
package tiktok.report

/** The channel the TikTok active check sends (the main app's init channel once known). */
object TiktokChannelHolder {
    var channel: String = ""
}
