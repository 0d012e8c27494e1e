/*
 * Shows the notifications journal as a list, driven entirely by the view model's LiveData streams.
 * Every observer is attached before viewModel.onViewCreated starts loading, so the first results
 * reach the screen. LiveData only delivers to an observer once the view lifecycle is started, so
 * the adapter assigned further down exists before setNotifications uses it. Loading and
 * hide-loading events switch between the progress view and the list, and separate events toggle
 * the empty view.
 */
package kz.elnemex.android.ui.main.notifications.journal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_notifications.*
import kz.elnemex.android.R
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationsJournalFragment : BaseFragment() {

    private val viewModel: NotificationJournalViewModel by viewModel()
    override var layout = R.layout.fragment_notifications

    private lateinit var adapter: NotificationJournalAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // toList hands the adapter its own list instead of the LiveData's value.
        viewModel.notificationsLiveData.observe(viewLifecycleOwner, Observer { list ->
            setNotifications(list.toList())
        })

        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { text ->
            showError(text)
        })
        // The emitted state is ignored, so every emission shows the progress view, whatever its
        // value.
        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer { state ->
            //while loading, show the progress view and hide the list
            progressView.visibility = View.VISIBLE
            notificationsRv.visibility = View.GONE

        })

        // This also stops the pull-to-refresh spinner that the refresh listener below started.
        viewModel.hideLoadingLiveData.observe(viewLifecycleOwner, Observer { state ->
            //if you are not running in loading state you should hide refresh icon and progressBar
            notificationsSwipeRefreshLayout.isRefreshing = false
            progressView.visibility = View.GONE
            notificationsRv.visibility = View.VISIBLE
        })

        viewModel.hideEmptyViewSingleLiveEvent.observe(viewLifecycleOwner, Observer {
            emptyView.visibility = View.GONE
        })

        viewModel.showEmptyViewSingleLiveEvent.observe(viewLifecycleOwner, Observer {
            emptyView.visibility = View.VISIBLE
        })

        notificationsSwipeRefreshLayout.setOnRefreshListener {
            viewModel.getNotifications()
        }

        adapter = NotificationJournalAdapter()
        notificationsRv.adapter = adapter



        // Loading begins only once the observers and adapter are ready.
        viewModel.onViewCreated(context)
    }

    /**
     * A delivered list switches to the list view even without a hide-loading event.
     */
    private fun setNotifications(items: List<NotificationDTO>) {
        adapter.setItems(items)
        notificationsRv.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    private fun showError(error: String) {
        DialogUtils.showErrorDialog(context, error)
    }

}
