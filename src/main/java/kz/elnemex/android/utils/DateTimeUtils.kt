/*
 * Parses and formats times and finds day bounds; server seconds are multiplied by 1000 before
 * formatting, and day bounds use the device's default time zone.
 */
package kz.elnemex.android.utils

import android.content.Context
import kz.elnemex.android.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Server timestamps and durations are in seconds; day bounds work in milliseconds. */
object DateTimeUtils {

    /**
     * parse throws ParseException when the text does not match the pattern.
     */
    fun convertStringToDate(value: String, pattern: String): Date? =
        SimpleDateFormat(pattern, Locale.getDefault()).parse(value)

    /**
     * Milliseconds, not the seconds the server uses.
     */
    fun getTimeStamp(): Long = System.currentTimeMillis()

    fun getStartOfDayInMillis(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Next local midnight minus 1 ms, the last millisecond of the day; adding a calendar day
     * rather than 24 hours keeps this right on days with a clock change.
     */
    fun getEndOfDayInMillis(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = getStartOfDayInMillis(time)
        add(Calendar.DAY_OF_MONTH, 1)
    }.timeInMillis - 1

    /**
     * duration is in seconds: 3725 gives 1 hour 2 minutes through the hours string, and 59 gives 0
     * minutes.
     */
    fun getDuration(duration: Long, context: Context): String {
        val hours = duration / 3600
        val minutes = duration % 3600 / 60
        return if (hours > 0) context.getString(R.string.utils_duration_hours_minutes, hours, minutes)
        else context.getString(R.string.utils_duration_minutes, minutes)
    }

    fun fromTimestampToInterval(from: Long, to: Long): String {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        return format.format(Date(from * 1000)) + " – " + format.format(Date(to * 1000))
    }
}
