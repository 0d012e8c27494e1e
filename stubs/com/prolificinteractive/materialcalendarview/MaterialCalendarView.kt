// Stand-in for material-calendarview 2.x's MaterialCalendarView (com.prolificinteractive.materialcalendarview): a title with arrows over a page of selectable days.
package com.prolificinteractive.materialcalendarview

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.prolificinteractive.materialcalendarview.format.TitleFormatter
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar

/** The page is the week (WEEKS) or the month (MONTHS) holding [pageDay]; the arrows move it one page. */
class MaterialCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var mode = CalendarMode.MONTHS
    private var showWeekDays = true
    private var pageDay = CalendarDay.today()
    private var titleFormatter: TitleFormatter? = null
    private var dateListener: OnDateSelectedListener? = null
    private var monthListener: OnMonthChangedListener? = null
    private val accent = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent)).run { getColor(0, 0xFF3F51B5.toInt()).also { recycle() } }

    var selectedDate: CalendarDay? = null
        set(value) { field = value; if (value != null) pageDay = value; render() }

    inner class State internal constructor() {
        fun edit() = StateBuilder()
    }

    inner class StateBuilder internal constructor() {
        private var newMode = mode
        private var newShowWeekDays = showWeekDays
        fun setCalendarDisplayMode(mode: CalendarMode) = apply { newMode = mode }
        fun setShowWeekDays(show: Boolean) = apply { newShowWeekDays = show }
        fun commit() { mode = newMode; showWeekDays = newShowWeekDays; render() }
    }

    init {
        orientation = VERTICAL
        render()
    }

    fun state() = State()
    fun setOnDateChangedListener(listener: OnDateSelectedListener?) { dateListener = listener }
    fun setOnMonthChangedListener(listener: OnMonthChangedListener?) { monthListener = listener }
    fun setTitleFormatter(formatter: TitleFormatter?) { titleFormatter = formatter; render() }

    private fun movePage(by: Int) {
        val c = pageDay.toCalendar()
        if (mode == CalendarMode.WEEKS) c.add(Calendar.WEEK_OF_YEAR, by) else { c.set(Calendar.DAY_OF_MONTH, 1); c.add(Calendar.MONTH, by) }
        pageDay = CalendarDay.from(c)
        render()
        // Pages change only through the arrows here, while the library also pages by swiping and
        // reports those changes too.
        monthListener?.onMonthChanged(this, pageDay)
    }

    private fun row() = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    private fun cell(row: LinearLayout, text: String) = TextView(context).apply {
        this.text = text; gravity = Gravity.CENTER; setPadding(0, 16, 0, 16)
        row.addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    private fun render() {
        removeAllViews()
        val header = row()
        cell(header, "‹").setOnClickListener { movePage(-1) }
        cell(header, "").apply {
            (layoutParams as LayoutParams).weight = 5f
            setTypeface(typeface, Typeface.BOLD)
            text = titleFormatter?.format(pageDay) ?: SimpleDateFormat("LLLL yyyy").format(pageDay.toCalendar().time)
        }
        cell(header, "›").setOnClickListener { movePage(1) }
        val c = pageDay.toCalendar()
        if (mode == CalendarMode.MONTHS) c.set(Calendar.DAY_OF_MONTH, 1)
        val month = c.get(Calendar.MONTH)
        while (c.get(Calendar.DAY_OF_WEEK) != c.firstDayOfWeek) c.add(Calendar.DAY_OF_MONTH, -1)
        if (showWeekDays) {
            val names = DateFormatSymbols.getInstance().shortWeekdays
            val r = row()
            for (i in 0..6) cell(r, names[(c.firstDayOfWeek - 1 + i) % 7 + 1])
        }
        do {
            val r = row()
            repeat(7) {
                val day = CalendarDay.from(c)
                cell(r, day.day.toString()).apply {
                    if (mode == CalendarMode.MONTHS && day.month - 1 != month) alpha = .4f
                    if (day == selectedDate) background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(accent) }
                    setOnClickListener { selectedDate = day; dateListener?.onDateSelected(this@MaterialCalendarView, day, true) }
                }
                c.add(Calendar.DAY_OF_MONTH, 1)
            }
        } while (mode == CalendarMode.MONTHS && c.get(Calendar.MONTH) == month)
    }
}
