/*
 * Lets the user pick a place by moving the map camera and choosing a radius with a seek bar, then
 * hands the place on to the edit screen. The map arrives asynchronously, and only onMapReady
 * passes the fragment arguments to the view model. The view model's setPlaceDataLiveData then
 * fills the address and radius and moves the camera. Each time the camera stops, the view model is
 * asked for the address at the map center and the accuracy circle is redrawn, while each move
 * replays the marker jump. The next button sends the seek bar value and the shown address to the
 * view model, which emits the place for navigation.
 */
package kz.elnemex.android.ui.main.places.pre_edit

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

import kotlin.math.pow

import kotlinx.android.synthetic.main.fragment_place_pre_edit.view.*

import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.main.home.CustomMapSupportFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

class PreEditPlaceFragment : BaseFragment(), OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    override var layout = R.layout.fragment_place_pre_edit

    /**
     * Set only in onMapReady, so the place observer and calculatePlaceRadius check isInitialized
     * before touching it.
     */
    private lateinit var map: GoogleMap
    private lateinit var mapFragment: SupportMapFragment

    private val viewModel by viewModel<PreEditPlaceViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        initMap()

        viewModel.setPickedPlaceAddressLiveData.observe(
            viewLifecycleOwner,
            Observer<String> { address -> requireView().addressTextView.text = address }
        )
        viewModel.showErrorMessageLiveData.observe(
            viewLifecycleOwner,
            Observer<String> { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
        )
        // The place emitted by onNextBtnPressed goes to the edit screen under the key
        // EXTRA_EDIT_PLACE.
        viewModel.navigateToEditPlaceLiveData.observe(
            viewLifecycleOwner,
            Observer { place ->
                val args = bundleOf("EXTRA_EDIT_PLACE" to place)
                findNavController().navigate(
                    R.id.action_preEditPlaceFragment_to_editPlaceFragment,
                    args
                )
            })

        viewModel.setPlaceDataLiveData.observe(
            viewLifecycleOwner,
            Observer { place ->
                // A recreated view gets the last place before its map is ready; onMapReady hands
                // it on again.
                if (!::map.isInitialized) return@Observer

                with(requireView()) {
                    addressTextView.text = place.address
                    radiusSeekBar.progress = place.radius
                }

                // Zoom is fixed at 16. When the animation ends, onCameraIdle fetches the address
                // for the new center and recomputes the circle.
                val camPos = CameraPosition.Builder()
                    .target(LatLng(place.latitude, place.longitude))
                    .zoom(16f)
                    .build()

                val update = CameraUpdateFactory.newCameraPosition(camPos)
                map.animateCamera(update)

            })


        requireView().closeImageView.setOnClickListener { findNavController().navigateUp() }
        // Radius and address are read at press time, so if a geocode reply is still pending, the
        // address sent is the one shown before it.
        requireView().nextButton.setOnClickListener {
            viewModel.onNextBtnPressed(
                requireView().radiusSeekBar.progress,
                requireView().addressTextView.text.toString()
            )
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The observers below draw on the map, so the place is handed on once the map is ready.
        arguments?.let { viewModel.onViewCreated(it) }
        // The listeners are registered after the arguments are handed on, so camera events only
        // start once the map exists.
        map.setOnCameraIdleListener(this)
        map.setOnCameraMoveListener(this)
    }

    /**
     * The picked point is the camera target, that is, the center of the map.
     */
    override fun onCameraIdle() {
        val target = map.cameraPosition?.target

        target?.let {
            viewModel.getAddressOfPickedPlace(it)
            calculatePlaceRadius()
        }
    }

    override fun onCameraMove() {
        if (requireView().pickPlaceMarkerImageView != null) {
            animatePlacePick()
        }
    }

    /**
     * Finds the map fragment and requests the map asynchronously
     */
    private fun initMap() {
        mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as CustomMapSupportFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Sets the listener for the radius seek bar
     */
    private fun initUI() {
        requireView().radiusSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                with(requireView()) {
                    radiusSeekBarValueTextView.text = "$progress м"

                    radiusSeekBarValueTextView.x = seekBar.thumb.bounds.exactCenterX() +
                            seekBar.thumbOffset / 2
                }

                // The circle depends on both the radius and the zoom, so a seek bar change redraws
                // it as well.
                calculatePlaceRadius()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

    }

    /**
     * Scales the picked radius by the current zoom level
     * and applies it to the accuracy circle
     */
    private fun calculatePlaceRadius() {
        // A restored seek bar reports its progress before the map is ready; the camera idle that
        // follows the stored place's camera move draws the circle.
        if (!::map.isInitialized) return
        // Integer division means any progress below 6 gives a zero radius. For example, progress
        // 300 gives 50, and at zoom 16 that is 50 × 65536 = 3276800, which divided by 6371 rounds
        // to 514.
        val radiusInPixels = requireView().radiusSeekBar.progress / 6

        val cameraZoom = map.cameraPosition?.zoom
        val scaledRadius = radiusInPixels * (2.toDouble().pow(cameraZoom!!.toDouble()))

        // Math.round on a Double yields a Long, hence the toInt below.
        val placeAccuracy = Math.round((scaledRadius / 6371))

        requireView().placeAccuracyView.circleRadius = placeAccuracy.toInt()
    }

    private fun animatePlacePick() {
        // Every camera move event starts a new jump, and clearing it on end leaves the marker at
        // rest.
        val animation = AnimationUtils.loadAnimation(context, R.anim.pick_place_jump)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                requireView().pickPlaceMarkerImageView.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        requireView().pickPlaceMarkerImageView.startAnimation(animation)
    }
}
