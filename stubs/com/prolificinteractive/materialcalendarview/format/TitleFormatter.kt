// Stand-in for material-calendarview 2.x's TitleFormatter (com.prolificinteractive.materialcalendarview.format).
package com.prolificinteractive.materialcalendarview.format

import com.prolificinteractive.materialcalendarview.CalendarDay

interface TitleFormatter {
    fun format(day: CalendarDay): CharSequence
}
