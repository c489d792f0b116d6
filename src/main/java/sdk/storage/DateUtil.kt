/*
 * Converts epoch-millisecond timestamps to local midnight or to readable text, both in the
 * device's default time zone.
 */
package sdk.storage

import android.os.Build
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date

object DateUtil {
    val TAG = DateUtil::class.java.simpleName

    //获取某个时间戳的 当天凌晨0点的时间戳
    fun startOfDay(time: Long): Long {
         var calendar: Calendar
        // java.time is used only on API 26 and above. Older devices zero the hour, minute, second
        // and millisecond fields of a Calendar instead, so 14:30:15.250 maps to 00:00:00.000 of
        // the same local day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val now = Instant.ofEpochMilli(time)
            val zone = ZoneId.systemDefault()
            val today = LocalDateTime.ofInstant(now, zone).truncatedTo(ChronoUnit.DAYS)
            return today.atZone(zone).toInstant().toEpochMilli()
        } else {
            calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.timeInMillis
        }
    }

    //时间戳转时间
    fun formatDateTime(time: Long): String {
        // A new SimpleDateFormat is built on each call, and any exception yields an empty string.
        return try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            simpleDateFormat.format(Date(time))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
