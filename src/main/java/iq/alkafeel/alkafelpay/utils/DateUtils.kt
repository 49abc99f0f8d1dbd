/*
 * Formats timestamps into display strings, reports the device's raw time-zone offset and opens a
 * single-day picker sheet. Most formatters take epoch seconds and multiply by 1000, but
 * formatRemaining and formatDateTime24 take milliseconds. Loading the object sets the JVM default
 * locale to English, which later locale-dependent calls in the process then pick up.
 */
package iq.alkafeel.alkafelpay.utils

import android.text.format.DateFormat
import androidx.fragment.app.FragmentManager
import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primedatepicker.PickType
import com.aminography.primedatepicker.fragment.PrimeDatePickerBottomSheet
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {
    /**
     * Set to English in init and read only by formatTimeOrDate. It is a var, so reassigning it
     * changes that method's calendar.
     */
    var locale: Locale

    init {
        // NOTE: set default locale here
        Locale.setDefault(Locale.ENGLISH)
        locale = Locale.ENGLISH
    }

    /**
     * get timestamp in second
     * current is converted to second then compared
     *
     * @param timestamp given timestamp
     * @return if is today or more it return time else return date
     */
    fun formatTimeOrDate(timestamp: Long): String {
        val cal = Calendar.getInstance(locale)
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        // The cut-off is today 00:00.
        val current = cal.timeInMillis / 1000
        cal.timeInMillis = timestamp * 1000
        // The comparison is strict. A timestamp of exactly 00:00 today, or anything earlier, is
        // shown as a date; anything after midnight, future times included, is shown as an hh:mm a
        // time.
        return if (timestamp > current) DateFormat.format(
            "hh:mm a",
            cal
        ).toString() else DateFormat.format("yyyy/MM/dd", cal).toString()
    }

    fun formatRemaining(time: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time

        val day: Long = TimeUnit.MILLISECONDS.toDays(time)
        // Each unit is taken from the remainder below the next larger unit: 90061000 ms gives day
        // 1, hour 1, minute 1 and second 1, printed as "1:1:1:1" with no zero padding.
        val hour: Long = TimeUnit.MILLISECONDS.toHours(time % (1000 * 60 * 60 * 24))
        val minute: Long = TimeUnit.MILLISECONDS.toMinutes(time % (1000 * 60 * 60))
        val second: Long = TimeUnit.MILLISECONDS.toSeconds(time % (1000 * 60)) % 60


        val remains = StringBuilder()
        // The day field appears only when it is positive, so 3661000 ms prints "1:1:1" with three
        // fields.
        if (day > 0) remains.append(day).append(':')

        remains.append(hour).append(':').append(minute).append(':').append(second)
        return remains.toString()
    }

    fun formatDateAndTimeAndSeconds(time: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time * 1000
        return DateFormat.format("yyyy/MM/dd hh:mm:ss a", cal).toString()
    }

    fun formatDateAndTimeWithDayName(time: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time * 1000
        // The weekday name comes from an Arabic locale, and the date uses 24-hour HH, unlike
        // formatDateTime's 12-hour hh with AM/PM.
        return cal.getDisplayName(
            Calendar.DAY_OF_WEEK,
            Calendar.LONG,
            Locale("Ar")
        ) + " " + DateFormat.format("yyyy/MM/dd HH:mm", cal).toString()
    }

    fun formatDateTime24(time: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        return DateFormat.format("yyyy/MM/dd HH:mm", cal).toString()
    }

    fun formatDateTime(time: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time * 1000
        return DateFormat.format("yyyy/MM/dd hh:mm a", cal).toString()
    }

    fun formatShort(time: Long): String {
        val c = Calendar.getInstance(Locale.ENGLISH)
        c.timeInMillis = time * 1000
        return DateFormat.format("dd/MM/yyyy", c).toString()
    }

    fun formatTimeOnly(time: Long): String {
        val c = Calendar.getInstance(Locale.ENGLISH)
        c.timeInMillis = time * 1000
        return DateFormat.format("hh:mm a", c).toString()
    }

    fun formatDateWithDayName(time: Long): String {
        val c = Calendar.getInstance(Locale.ENGLISH)
        c.timeInMillis = time * 1000
        return c.getDisplayName(
            Calendar.DAY_OF_WEEK,
            Calendar.LONG,
            Locale("Ar")
        ) + " " +
                DateFormat.format("dd/MM/yyyy", c).toString()
    }

    fun timeZoneOffsetInHours(): Int {
        val defaultTimeZone: TimeZone = GregorianCalendar(TimeZone.getDefault()).timeZone
        val timeZoneOffsetInMillis = defaultTimeZone.rawOffset
        // rawOffset leaves out daylight saving, and the conversion truncates, so +5:30 yields 5
        // and -3:30 yields -3.
        return TimeUnit.HOURS.convert(
            timeZoneOffsetInMillis.toLong(),
            TimeUnit.MILLISECONDS
        ).toInt()
    }

    fun singleDayPicker(
        supportFragmentManager: FragmentManager,
        onPicked: (PrimeCalendar)->Unit,
        tag: String = "DatePicker"
    ) {
        val primeDatePicker = PrimeDatePickerBottomSheet.newInstance(
            CivilCalendar(),  // `CivilCalendar` is a default implementation of `AbstractCalendar`.
            null,
            null, PickType.SINGLE  // here is your pick type.
        )
        // Only the single-day callback passes the picked day on to onPicked. The multiple and
        // range callbacks do nothing, and PickType.SINGLE is the type requested above.
        primeDatePicker.setOnDateSetListener(object :
            PrimeDatePickerBottomSheet.OnDayPickedListener {
            override fun onSingleDayPicked(singleDay: PrimeCalendar) {
                onPicked(singleDay)
            }

            override fun onMultipleDaysPicked(multipleDays: List<PrimeCalendar>) {
            }

            override fun onRangeDaysPicked(startDay: PrimeCalendar, endDay: PrimeCalendar) {
            }
        })

        // Show PrimeDatePicker
        primeDatePicker.show(supportFragmentManager, tag)
    }


}
