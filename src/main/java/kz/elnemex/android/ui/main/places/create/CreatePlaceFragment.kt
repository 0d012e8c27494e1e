/*
 * Builds the screen for creating a place: the user types a name, picks an icon from a horizontal
 * strip and sees the spot on a fixed map. User actions are passed to CreatePlaceViewModel, and the
 * fragment redraws only from its LiveData streams: the icon list, the chosen marker image, the
 * camera target, loading state, errors and the return to the list. Observers and listeners are set
 * up in onViewCreated. The screen arguments reach the view model only later, from onMapReady, so
 * camera updates arrive once a map exists.
 */
package kz.elnemex.android.ui.main.places.create

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.fragment_place_create.view.*
import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.main.home.CustomMapSupportFragment
import kz.elnemex.android.ui.main.places.adapters.PlacesIconsRvAdapter
import kz.elnemex.android.ui.main.places.decorators.PlacesIconsRvItemDecorator
import kz.elnemex.android.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreatePlaceFragment : BaseFragment(), OnMapReadyCallback, OnPlaceIconChangedListener {

    /**
     * Koin creates this lazily on first access, and as a ViewModel it outlives view recreation,
     * which is why its LiveData replays state to new observers.
     */
    private val viewModel: CreatePlaceViewModel by viewModel()

    override var layout: Int = R.layout.fragment_place_create

    /**
     * Built again on every emission of the icon list, with this fragment as the listener that
     * receives icon taps.
     */
    private lateinit var adapter: PlacesIconsRvAdapter
    private lateinit var map: GoogleMap
    private lateinit var mapFragment: SupportMapFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        initMap()

        viewModel.initPlacesIconsLiveData.observe(viewLifecycleOwner, object : Observer<List<Int>> {
            override fun onChanged(place_icons: List<Int>) {
                adapter = PlacesIconsRvAdapter(this@CreatePlaceFragment)

                val layoutManager = LinearLayoutManager(
                    activity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

                requireView().placeIconsRecyclerView.layoutManager = layoutManager
                requireView().placeIconsRecyclerView.addItemDecoration(
                    PlacesIconsRvItemDecorator(
                        40,
                        place_icons.size
                    )
                )

                // The decorator above is given the item count, and the same list is then handed to
                // the adapter.
                adapter.setItems(place_icons)

                requireView().placeIconsRecyclerView.adapter = adapter
            }
        })

        viewModel.changePlaceIconInMapLiveData.observe(viewLifecycleOwner, object: Observer<Int> {
            override fun onChanged(iconId: Int) {
                // iconId is a drawable resource id; it is drawn in the image view over the map,
                // not as a map marker.
                requireView().pickPlaceMarkerImageView.setImageResource(iconId)
            }
        })

        viewModel.setPlaceCoordinatesInMapLiveData.observe(viewLifecycleOwner, object: Observer<LatLng> {
            override fun onChanged(coordinates: LatLng) {
                // map is assigned only in onMapReady. A recreated view gets the last coordinates
                // before its map is ready; onMapReady hands them on again. Zoom 16 frames a
                // street-level area around the point.
                if (!this@CreatePlaceFragment::map.isInitialized) return
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 16f))
            }
        })

        viewModel.showLoadingLiveData.observe(viewLifecycleOwner, object: Observer<Any> {
            override fun onChanged(any: Any?) {
                // Loading signals carry no useful value; only the fact of an emission matters.
                showLoadingProgressDialog()
            }
        })

        viewModel.hideLoadingLiveData.observe(viewLifecycleOwner, object: Observer<Any> {
            override fun onChanged(any: Any?) {
                dismissLoadingProgressDialog()
            }
        })

        viewModel.showErrorMessageLiveData.observe(viewLifecycleOwner, object: Observer<String> {
            override fun onChanged(errorMessage: String) {
                // The progress dialog is closed first, so an error that ends a request without a
                // hide signal still leaves no spinner behind the error dialog.
                dismissLoadingProgressDialog()

                DialogUtils.showErrorDialog(activity, errorMessage)
            }
        })

        viewModel.goBackToPlacesListLiveData.observe(viewLifecycleOwner, object: Observer<Any> {
            override fun onChanged(any: Any?) {
                findNavController().navigate(R.id.action_createPlaceFragment_to_placesFragment)
            }
        })

        // ----------------
        // SETTING CLICK LISTENERS
        // ----------------

        requireView().createButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The button is enabled only for non-empty text, so the name sent here is never
                // empty, though it may contain only spaces.
                viewModel.createPlace(requireView().placeNameEditText.text.toString())
            }
        })

        requireView().createPlaceToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findNavController().navigateUp()
            }
        })

        requireView().clearImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires the TextWatcher below, which disables the button and
                // hides this clear icon again.
                requireView().placeNameEditText.text?.clear()
            }
        })

        requireView().placeNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onPlaceNameChanged(s.toString())
            }
        })
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The observers draw on the map, so the place is handed on once the map is ready. With no
        // arguments the view model gets no setup data from this screen.
        arguments?.let { viewModel.onViewCreated(it) }

        // With scroll and zoom off, the user cannot move the camera away from the coordinates the
        // view model sets.
        map.uiSettings.isScrollGesturesEnabled = false
        map.uiSettings.isZoomGesturesEnabled = false
    }

    /**
     * Called by the adapter when an icon is tapped; the choice comes back through
     * changePlaceIconInMapLiveData to update the marker image.
     */
    override fun onIconChanged(iconId: Int) {
        viewModel.onPlaceIconChanged(iconId)
    }

    private fun initMap() {
        // The cast needs the layout's mapView fragment to be a CustomMapSupportFragment, or it
        // throws. getMapAsync later calls onMapReady with the map.
        mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as CustomMapSupportFragment
        mapFragment.getMapAsync(this)
    }

    private fun initUI() {
        // Sets the field's look for the text present at start; every later change comes through
        // the TextWatcher.
        onPlaceNameChanged(requireView().placeNameEditText.text.toString())
    }

    /**
     * For example, typing "a" gives the active background, enables the button at full opacity and
     * shows the clear icon, and deleting back to "" reverses all three. INVISIBLE keeps the icon's
     * space, so the field does not shift.
     */
    private fun onPlaceNameChanged(placeName: String) {
        if (placeName.isEmpty()) {
            requireView().placeNameView.setBackgroundResource(R.drawable.bg_et_create_place)

            requireView().createButton.isEnabled = false
            requireView().createButton.alpha = 0.5f

            requireView().clearImageView.visibility = View.INVISIBLE
        } else {
            requireView().placeNameView.setBackgroundResource(R.drawable.bg_et_create_place_active)

            requireView().createButton.isEnabled = true
            requireView().createButton.alpha = 1f

            requireView().clearImageView.visibility = View.VISIBLE
        }
    }
}
