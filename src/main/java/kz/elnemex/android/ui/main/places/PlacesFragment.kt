/*
 * Shows a child's places as a list over a map that cannot be scrolled or zoomed, and turns the
 * view model's LiveData events into UI changes, dialogs and navigation. Control flows one way:
 * list taps and button presses go to PlacesViewModel, and its LiveData drives the adapter, the
 * loading and error dialogs, the marker overlay and the camera. When the map is ready, the current
 * child position is posted back into moveCameraToPlaceLiveData, so the camera moves through the
 * same observer as any other place. The adapter must be created by initPlacesAdapterLiveData
 * before any list update arrives.
 */
package kz.elnemex.android.ui.main.places

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.core.ui.CustomCircleView
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.home.CustomMapSupportFragment
import kz.elnemex.android.ui.main.places.adapters.PlacesRvAdapter
import kz.elnemex.android.utils.DialogUtils
import kz.elnemex.android.utils.PlaceUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the map callback for its own map fragment and as the action listener handed to each
 * PlacesRvAdapter it creates.
 */
class PlacesFragment : BaseFragment(), OnMapReadyCallback, PlaceActionListener {
    override var layout: Int = R.layout.fragment_places
    private val viewModel: PlacesViewModel by viewModel()

    /**
     * Assigned only in onMapReady, so it must not be read before the map has been delivered.
     */
    private lateinit var map: GoogleMap
    private lateinit var mapFragment: SupportMapFragment
    /**
     * Assigned only in the initPlacesAdapterLiveData observer. inflatePlacesListLiveData calls
     * setItems on it, so that LiveData must not emit first.
     */
    private lateinit var adapter: PlacesRvAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initMap()
        viewModel.onViewCreated()

        viewModel.initPlacesAdapterLiveData.observe(viewLifecycleOwner, Observer { items ->
            adapter = PlacesRvAdapter(this)
            adapter.setItems(items)
            requireView().findViewById<RecyclerView>(R.id.placeVariantsRecyclerView).adapter = adapter
        })
        // An empty list shows two icon-only items, "home" and "school", instead of an empty list.
        viewModel.inflatePlacesListLiveData.observe(viewLifecycleOwner, Observer { places ->
            if (places.isNotEmpty()) {
                adapter.setItems(places)
            } else {
                // Placeholder suggestions when the child has no places yet
                adapter.setItems(arrayListOf(
                    PlaceItemDTO(icon = "home"),
                    PlaceItemDTO(icon = "school")
                ))
            }
        })

        viewModel.showLoadingLiveData.observe(viewLifecycleOwner, Observer {
            showLoadingProgressDialog()
        })
        viewModel.hideLoadingLiveData.observe(viewLifecycleOwner, Observer {
            dismissLoadingProgressDialog()
        })
        // The progress dialog is dismissed first, so a failure never leaves the spinner showing
        // under the error dialog.
        viewModel.showErrorMessageLiveData.observe(viewLifecycleOwner, Observer { errorMessage ->
            dismissLoadingProgressDialog()
            DialogUtils.showErrorDialog(activity, errorMessage)
        })

        viewModel.startCreatePlaceSuggestionAnimationLiveData.observe(viewLifecycleOwner, Observer {
            startCreatePlaceSuggestionAnimation()
        })

        viewModel.moveCameraToPlaceLiveData.observe(viewLifecycleOwner, Observer { latLng ->
            val initialCameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(latLng).zoom(14f).build())
            // Resets the radius overlay to 100 for a plain camera move, clearing any radius set by
            // setPlaceMarkerLiveData.
            requireView().findViewById<CustomCircleView>(R.id.placeRadiusView).circleRadius = 100
            // A new view gets the last position again before its map is ready, so the camera
            // moves once the map is handed over.
            mapFragment.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) = googleMap.animateCamera(initialCameraUpdate)
            })
        })

        // Turns the fixed overlay in the centre of the map into a preview of the place: radius
        // circle, icon looked up by key and tinted white, and the background used while a place is
        // being created.
        viewModel.setPlaceMarkerLiveData.observe(viewLifecycleOwner, Observer { item ->
            requireView().findViewById<CustomCircleView>(R.id.placeRadiusView).circleRadius = item.radius

            requireView().findViewById<AppCompatImageView>(R.id.placeMarkerImageView)
                .setColorFilter(ContextCompat.getColor(context!!, R.color.colorWhite), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<AppCompatImageView>(R.id.placeMarkerImageView)
                .setImageResource(PlaceUtils.getIconByKey(item.icon))
            requireView().findViewById<AppCompatImageView>(R.id.placeMarkerImageView)
                .setBackgroundResource(R.drawable.bg_place_in_creating)
        })

        viewModel.showPlaceOptionsDialogLiveData.observe(viewLifecycleOwner, Observer { fragment ->
            fragment.show(childFragmentManager, fragment?.tag)
        })

        viewModel.navigateToPreEditPlaceLiveData.observe(viewLifecycleOwner, Observer { item ->
            val bundle = bundleOf("EXTRA_PRE_EDIT_PLACE" to item)
            findNavController().navigate(R.id.action_placesFragment_to_preEditPlaceFragment, bundle)
        })

        viewModel.navigateToCreatePlaceSingleLiveEvent.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(R.id.action_placesFragment_to_createPlaceFragment)
        })

        viewModel.showSubscriptionSingleLiveEvent.observe(viewLifecycleOwner, Observer {
            restrictAccess()
        })

        // Logs placeScreenShown(true) and then reaches the same view model call as
        // onCreatePlaceClicked, which logs a different event.
        requireView().findViewById<RelativeLayout>(R.id.createNewPlaceView).setOnClickListener {
            AnalyticsManager.placeScreenShown(true)
            viewModel.onCreatePlaceButtonPressed()
        }
    }

    /**
     * With gestures off, the camera changes only through moveCameraToPlaceLiveData.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.uiSettings.isScrollGesturesEnabled = false
        map.uiSettings.isZoomGesturesEnabled = false

        scrollToCurrentChildPosition()
    }

    override fun onPlaceOptionsClicked(placeItem: PlaceItemDTO) {
        viewModel.onPlaceOptionsClicked(placeItem)
    }

    override fun onPlaceSelected(placeItem: PlaceItemDTO) {
        viewModel.onPlaceItemSelected(placeItem)
    }

    override fun onCreatePlaceClicked() {
        AnalyticsManager.addPlaceButtonPressed()
        viewModel.onCreatePlaceButtonPressed()
    }

    /**
     * Hides the suggestion view at once, so the later fade-in starts from invisible.
     */
    private fun initUI() {
        // Hide the suggestion view immediately
        please(0L) {
            animate(requireView().findViewById<RelativeLayout>(R.id.createNewPlaceSuggestionView)) {
                invisible()
            }
        }.start()
    }

    private fun scrollToCurrentChildPosition() {
        // If the activity is not a MainActivity or has no position, the camera stays where it is.
        // postValue delivers the position to the observer later on the main thread.
        val currentChildPosition = (activity as? MainActivity)?.getCurrentChildPosition()
        currentChildPosition?.let {
            viewModel.moveCameraToPlaceLiveData.postValue(it)
        }
    }

    private fun initMap() {
        // The cast throws if the mapView child is not a CustomMapSupportFragment.
        mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as CustomMapSupportFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Timeline: the view fades in over 1500 ms. When the fade-in ends, the fade-out waits 1500 ms
     * and then runs for 1500 ms. The suggestion is gone about 4500 ms after the start.
     */
    private fun startCreatePlaceSuggestionAnimation() {
        val fadeInAnim = please(DURATION_SUGGESTION_FADE_IN) {
            animate(requireView().findViewById<RelativeLayout>(R.id.createNewPlaceSuggestionView)) {
                visible()
            }
        }
        fadeInAnim.start()
        val fadeOutAnim = please(DURATION_SUGGESTION_FADE_OUT) {
            animate(requireView().findViewById<RelativeLayout>(R.id.createNewPlaceSuggestionView)) {
                invisible()
            }
        }
        fadeInAnim.withEndAction {
            fadeOutAnim.startDelay = START_DELAY_SUGGESTION_FADE_OUT
            fadeOutAnim.start()
        }
    }

    /**
     * All values are in milliseconds and are used only by startCreatePlaceSuggestionAnimation.
     */
    companion object {
        const val DURATION_SUGGESTION_FADE_IN = 1500L
        const val START_DELAY_SUGGESTION_FADE_OUT = 1500L
        const val DURATION_SUGGESTION_FADE_OUT = 1500L
    }
}
