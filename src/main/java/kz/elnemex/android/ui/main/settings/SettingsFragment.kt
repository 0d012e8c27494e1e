/*
 * Shows the account's three notification switches and rows that open an add-kid sheet or a web
 * page. On view creation it asks the view model for the settings, observes the loader and settings
 * events, and attaches listeners to every switch and row. The posted settings are copied onto the
 * switches. Only after that do the user's toggles go back to the view model for analytics and
 * saving. The web rows log an analytics event and then navigate to the browser screen, passing the
 * link in the bundle.
 */
package kz.elnemex.android.ui.main.settings

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.SettingsDTO
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.dialogs.add_kid_bottom.AddKidSettingsBottomFragment

class SettingsFragment : BaseFragment() {

    /**
     * Resolved through Koin on first access, which is the onViewCreated call below, and then held
     * for the fragment's lifetime.
     */
    private val viewModel by lazy { getViewModel<SettingsViewModel>() }

    override var layout: Int = R.layout.fragment_settings

    /**
     * False from each view's creation until the loaded settings are on its switches, so neither
     * the switches' restored state nor the loaded values reach the view model; only the user's
     * own changes do.
     */
    private var settingsShown = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment object outlives its view, so a true value left from a previous view would
        // let the new view's restored switch states be saved.
        settingsShown = false
        // If the activity is not MainActivity, nothing is posted, so the switches keep their
        // layout state and settingsShown stays false, and no toggle is ever saved.
        viewModel.onViewCreated(activity)

        viewModel.initAccountSettingsLiveData.observe(viewLifecycleOwner, Observer {
            initAccountSettingsValues(it)
        })

        // The event's payload is ignored; only its arrival matters.
        viewModel.showLoaderLiveData.observe(viewLifecycleOwner, Observer {
            showLoadingProgressDialog()
        })

        viewModel.hideLoaderLiveData.observe(viewLifecycleOwner, Observer {
            dismissLoadingProgressDialog()
        })

        // A switch's label is updated only from this listener; the analytics event and the server
        // update follow only for the user's own changes.
        requireView().findViewById<SwitchCompat>(R.id.switchCompatPlaceIn).setOnCheckedChangeListener { _, isChecked ->
            onSwitchChanged(requireView().findViewById(R.id.switchCompatTextPlaceIn), isChecked)
            if (settingsShown) viewModel.onSwitchCompatPlaceIn(isChecked)
        }

        requireView().findViewById<SwitchCompat>(R.id.switchCompatPlaceOut).setOnCheckedChangeListener { _, isChecked ->
            onSwitchChanged(requireView().findViewById(R.id.switchCompatTextPlaceOut), isChecked)
            if (settingsShown) viewModel.onSwitchCompatPlaceOut(isChecked)
        }

        requireView().findViewById<SwitchCompat>(R.id.switchCompatLowBattery).setOnCheckedChangeListener { _, isChecked ->
            onSwitchChanged(requireView().findViewById(R.id.switchCompatTextLowBattery), isChecked)
            if (settingsShown) viewModel.onSwitchCompatLowBattery(isChecked)
        }

        requireView().findViewById<RelativeLayout>(R.id.addKidView).setOnClickListener {
            // Inside apply, this is the new sheet, so the outer fragment's childFragmentManager
            // must be named explicitly.
            AddKidSettingsBottomFragment().apply {
                show(this@SettingsFragment.childFragmentManager, tag)
            }
            AnalyticsManager.addKidButtonPressed(false)
        }

        requireView().findViewById<RelativeLayout>(R.id.supportView).setOnClickListener {
            AnalyticsManager.supportPressed()
            navigateToBrowserFragment("http://vendor.example/#contactus")
        }

        requireView().findViewById<RelativeLayout>(R.id.privacyPolicyView).setOnClickListener {
            AnalyticsManager.privacyPressed(true)
            navigateToBrowserFragment("http://vendor.example/privacy-policy")
        }

        requireView().findViewById<RelativeLayout>(R.id.usageTermsView).setOnClickListener {
            AnalyticsManager.termsPressed(true)
            navigateToBrowserFragment("http://vendor.example/terms")
        }
    }

    /**
     * Settings are posted, so they arrive after the listeners are attached. Each isChecked
     * assignment that changes a switch runs its listener, which only relabels it here.
     */
    private fun initAccountSettingsValues(settings: SettingsDTO) {
        with(requireView()) {
            findViewById<SwitchCompat>(R.id.switchCompatPlaceIn).isChecked = settings.inPlaceNotify
            findViewById<SwitchCompat>(R.id.switchCompatPlaceOut).isChecked = settings.outPlaceNotify
            findViewById<SwitchCompat>(R.id.switchCompatLowBattery).isChecked = settings.lowBatteryNotify
        }
        // Set only after all three assignments, because each assignment runs its listener
        // synchronously inside it; setting it earlier would send every loaded value back to the
        // server.
        settingsShown = true
    }

    /**
     * Checked gives the on text, left gravity and white colour, and unchecked gives the off text,
     * right gravity and black colour. Because the listener also runs for assignments from code,
     * the label follows each change of the switch's state.
     */
    private fun onSwitchChanged(switchView: TextView, isChecked: Boolean) {
        if (isChecked) {
            switchView.setText(R.string.settings_notification_on)
            switchView.gravity = Gravity.LEFT
            switchView.setTextColor(resources.getColor(R.color.colorWhite))
        } else {
            switchView.setText(R.string.settings_notification_off)
            switchView.gravity = Gravity.RIGHT
            switchView.setTextColor(resources.getColor(R.color.colorBlack))
        }
    }

    private fun navigateToBrowserFragment(link: String) {
        // The key must match the one the browser destination reads its link from.
        val bundle = bundleOf("EXTRA_LINK" to link)
        findNavController().navigate(R.id.action_settingsFragment_to_browserFragment, bundle)
    }
}
