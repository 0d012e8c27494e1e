/*
 * Shows one day's trails in a list under a week-mode calendar strip, switching among a progress
 * bar, the list and an empty-state view. The view model sends results through trailsLiveData and
 * sends the empty signal through showNoTrailsLiveData; the fragment only swaps visibility in
 * response. Picking a day shows the progress bar and asks the view model for that day's trails.
 * The month title is rebuilt from a captured Calendar when the month check passes. Observers and
 * calendar listeners are set up before the view model receives the arguments bundle.
 */
package kz.elnemex.android.ui.trails

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.prolificinteractive.materialcalendarview.format.TitleFormatter
import kotlinx.android.synthetic.main.fragment_trails.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kz.elnemex.android.R
import kz.elnemex.android.common.models.BaseTrailsDTO
import kz.elnemex.android.ui.core.BaseFragment

class TrailsFragment : BaseFragment() {

    /**
     * Koin resolves this lazily on first access and scopes it to this fragment.
     */
    private val viewModel by viewModel<TrailsViewModel>()
    override var layout: Int = R.layout.fragment_trails
    /**
     * onMonthChanged compares the CalendarDay month against this value; only a different month
     * retitles the calendar.
     */
    private var lastMonth = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.trailsLiveData.observe(
            viewLifecycleOwner,
            object : Observer<List<BaseTrailsDTO>> {
                // Each emission builds a fresh adapter and layout manager instead of updating the
                // old one, so the latest list fully replaces the previous day's rows.
                override fun onChanged(trails: List<BaseTrailsDTO>) {
                    val adapter = TrailsAdapter()
                    adapter.setItems(trails)
                    requireView().trailsRv.layoutManager = LinearLayoutManager(context)
                    requireView().trailsRv.adapter = adapter
                    requireView().trailsRv.visibility = View.VISIBLE
                    requireView().noTrailsView.visibility = View.GONE
                    requireView().progressBar.visibility = View.GONE
                }
            })
        viewModel.showNoTrailsLiveData.observe(viewLifecycleOwner, object :
            Observer<Any> {
            // The emitted value is ignored; any emission means the requested day has no trails.
            override fun onChanged(t: Any?) {
                requireView().trailsRv.visibility = View.GONE
                requireView().progressBar.visibility = View.GONE
                requireView().noTrailsView.visibility = View.VISIBLE
            }
        })
        requireView().backIv.setOnClickListener { findNavController().popBackStack() }
        initCalendarViewListeners()
        // The title starts at the current month, which matches the today selection made in
        // initCalendarViewListeners.
        val currentTime = Calendar.getInstance()
        setTitleCalendarView(currentTime)
        // With no arguments nothing is requested here, and the views stay in their layout state
        // until a day is tapped.
        arguments?.let { bundle ->
            viewModel.onViewCreated(context!!, bundle)
        }
    }

    private fun initCalendarViewListeners() {
        // Week mode with weekday labels hidden leaves a single row of dates; commit applies the
        // edited state.
        requireView().calendarView.state()
            .edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .setShowWeekDays(false)
            .commit()
        requireView().calendarView.selectedDate = CalendarDay.today()
        requireView().calendarView.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(
                widget: MaterialCalendarView,
                date: CalendarDay,
                selected: Boolean
            ) {
                val selectedDate = Calendar.getInstance()
                // Calendar months are zero-based, so the CalendarDay month is lowered by one, e.g.
                // 3 becomes 2 (Calendar.MARCH).
                selectedDate.set(date.year, date.month - 1, date.day)
                // The progress bar stays until one of the two observers in onViewCreated replaces
                // it with the list or the empty view.
                requireView().progressBar.visibility = View.VISIBLE
                requireView().noTrailsView.visibility = View.GONE
                requireView().trailsRv.visibility = View.GONE
                // Timestamp in milliseconds; getKidTrails sends the day's bounds in seconds
                viewModel.getKidTrails(selectedDate.timeInMillis)
            }
        })

        requireView().calendarView.setOnMonthChangedListener(object : OnMonthChangedListener {
           override fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay) {
               // With lastMonth at its initial 0, any month from 1 to 12 passes and the title is
               // rebuilt.
               if (lastMonth != date.month) {
                   val newCalendar = Calendar.getInstance()
                   newCalendar.set(date.year, date.month - 1, date.day)
                   setTitleCalendarView(newCalendar)
               }
           }
       })
    }

    private fun setTitleCalendarView(time: Calendar) {
        // The formatter ignores the day it receives and formats the captured time, so the title
        // changes only when this method installs a new formatter.
        requireView().calendarView.setTitleFormatter(object : TitleFormatter {
            override fun format(day: CalendarDay): String {
                // Language comes from getLocale and region from the upper-cased country code, e.g.
                // "ru" and "kz" give ru_KZ.
                val locale = Locale(
                        viewModel.commonInfoInteractor.getLocale(),
                        viewModel.commonInfoInteractor.getCountryCode().toUpperCase()
                    )
                val monthName =
                    SimpleDateFormat("MMMM", locale).format(time.time)
                // Month names come back lower case in some locales, e.g. Russian, so capitalize
                // raises the first letter.
                return monthName.capitalize()
            }
        })
    }

}
