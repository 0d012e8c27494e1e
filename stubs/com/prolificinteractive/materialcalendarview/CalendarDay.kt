// Stand-in for material-calendarview 2.x's CalendarDay, CalendarMode and listeners (com.prolificinteractive.materialcalendarview); months count from 1.
package com.prolificinteractive.materialcalendarview

import java.util.Calendar

/**
 * Impossible dates are accepted here, and toCalendar's lenient Calendar rolls them over (month 13
 * gives January of the next year), whereas the library's CalendarDay builds a LocalDate and
 * throws.
 */
data class CalendarDay(val year: Int, val month: Int, val day: Int) {
    internal fun toCalendar(): Calendar = Calendar.getInstance().apply { clear(); set(year, month - 1, day) }

    companion object {
        @JvmStatic fun today() = from(Calendar.getInstance())
        internal fun from(c: Calendar) = CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }
}

enum class CalendarMode { MONTHS, WEEKS }

interface OnDateSelectedListener {
    fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean)
}

interface OnMonthChangedListener {
    fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay)
}
