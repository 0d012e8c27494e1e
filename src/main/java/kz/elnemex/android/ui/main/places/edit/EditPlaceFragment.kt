/*
 * Runs the screen for editing an existing place: a name field, a horizontal icon picker and a map
 * preview that cannot be scrolled or zoomed, all fed by EditPlaceViewModel through LiveData.
 * onViewCreated sets the starting name state, requests the map asynchronously and subscribes to
 * every view-model stream. Only when onMapReady runs are the fragment arguments handed to the view
 * model, which then publishes icons, place details and coordinates. Icon taps return through
 * onIconChanged, and name edits switch the done button on or off; the button sends the typed name
 * to updatePlace.
 */
package kz.elnemex.android.ui.main.places.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

import kotlinx.android.synthetic.main.fragment_place_edit.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.main.home.CustomMapSupportFragment
import kz.elnemex.android.ui.main.places.adapters.PlacesIconsRvAdapter
import kz.elnemex.android.ui.main.places.create.OnPlaceIconChangedListener
import kz.elnemex.android.ui.main.places.decorators.PlacesIconsRvItemDecorator
import kz.elnemex.android.utils.DialogUtils
import kz.elnemex.android.utils.PlaceUtils

class EditPlaceFragment : BaseFragment(), OnMapReadyCallback, OnPlaceIconChangedListener {
    override var layout: Int = R.layout.fragment_place_edit

    private val viewModel by viewModel<EditPlaceViewModel>()
    private lateinit var adapter: PlacesIconsRvAdapter
    private lateinit var map: GoogleMap
    private lateinit var mapFragment: SupportMapFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initMap()
        // The pair's first value is the icon list and its second goes to the adapter's
        // constructor. The adapter is built here, and the place-info observer below reads it.
        viewModel.initPlacesIconsLiveData.observe(viewLifecycleOwner, Observer {
            adapter = PlacesIconsRvAdapter(this, it.second)
            val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            requireView().placeIconsRecyclerView.layoutManager = layoutManager
            requireView().placeIconsRecyclerView.addItemDecoration(
                PlacesIconsRvItemDecorator(
                    40,
                    it.first.size
                )
            )
            // Items are set before the adapter is attached, so the list shows with its full
            // content at once.
            adapter.setItems(it.first)
            requireView().placeIconsRecyclerView.adapter = adapter
        })
        viewModel.changePlaceIconInMapLiveData.observe(viewLifecycleOwner, Observer {
            requireView().pickPlaceMarkerImageView.setImageResource(it)
        })
        viewModel.setPlaceCoordinatesInMapLiveData.observe(viewLifecycleOwner, Observer {
            // The map is only assigned in onMapReady. A recreated view gets the last coordinates
            // before its map is ready; onMapReady hands them on again.
            if (!::map.isInitialized) return@Observer
            // Zoom 16 frames the place closely. With gestures turned off in onMapReady, this is
            // the only thing that moves the camera.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 16f))
        })
        viewModel.showLoadingLiveData.observe(viewLifecycleOwner, Observer {
            showLoadingProgressDialog()
        })
        viewModel.hideLoadingLiveData.observe(viewLifecycleOwner, Observer {
            dismissLoadingProgressDialog()
        })
        viewModel.showErrorMessageLiveData.observe(viewLifecycleOwner, Observer {
            // The progress dialog is closed first so it does not stay on top of the error dialog.
            dismissLoadingProgressDialog()
            DialogUtils.showErrorDialog(activity, it)
        })
        viewModel.goBackToPlacesListLiveData.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(R.id.action_editPlaceFragment_to_placesFragment)
        })
        // This needs adapter to have been assigned by the icons observer above. Reading the
        // lateinit field earlier throws.
        viewModel.setPlaceInfoLiveData.observe(viewLifecycleOwner, Observer {
            requireView().placeNameEditText.setText(it.title)
            requireView().placeAccuracyView.circleRadius = it.radius
            requireView().placeIconsRecyclerView.scrollToPosition(
                adapter.items.indexOf(PlaceUtils.getIconByKey(it.icon))
            )
        })
        // The button is enabled only while the name is non-empty (see onPlaceNameChanged), so
        // updatePlace gets a non-empty string from taps.
        requireView().doneButton.setOnClickListener { viewModel.updatePlace(requireView().placeNameEditText.text.toString()) }
        requireView().createPlaceToolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        requireView().clearImageView.setOnClickListener {
            requireView().placeNameEditText.text?.clear()
        }
        requireView().placeNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit, including the clear from clearImageView and setText from place info,
                // re-runs the button and background state.
                onPlaceNameChanged(s.toString())
            }
        })
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The observers below draw on the map, so the place is handed on once the map is ready.
        arguments?.let { viewModel.onViewCreated(it) }
        // Gestures are disabled so the user cannot pan the preview away from the place's
        // coordinates.
        map.uiSettings.isScrollGesturesEnabled = false
        map.uiSettings.isZoomGesturesEnabled = false
    }

    private fun initMap() {
        // The mapView child in the layout must be a CustomMapSupportFragment, or this cast throws.
        mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as CustomMapSupportFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * The adapter gets this fragment as its listener and reports the chosen icon here; the view
     * model answers through changePlaceIconInMapLiveData.
     */
    override fun onIconChanged(iconId: Int) {
        viewModel.onPlaceIconChanged(iconId)
    }

    private fun initUI() {
        // The TextWatcher only reacts to later changes, so the initial state is applied once here.
        // For example, an empty field leaves done disabled at half opacity.
        onPlaceNameChanged(requireView().placeNameEditText.text.toString())
    }

    /**
     * This method is the only place that toggles the done button. An empty name gives the inactive
     * background, a disabled button at alpha 0.5 and a hidden clear icon. Any other name reverses
     * all four.
     */
    private fun onPlaceNameChanged(placeName: String) {
        if (placeName.isEmpty()) {
            requireView().placeNameView.setBackgroundResource(R.drawable.bg_et_create_place)
            requireView().doneButton.isEnabled = false
            requireView().doneButton.alpha = 0.5f
            requireView().clearImageView.visibility = View.INVISIBLE
        } else {
            requireView().placeNameView.setBackgroundResource(R.drawable.bg_et_create_place_active)
            requireView().doneButton.isEnabled = true
            requireView().doneButton.alpha = 1f
            requireView().clearImageView.visibility = View.VISIBLE
        }
    }
}
