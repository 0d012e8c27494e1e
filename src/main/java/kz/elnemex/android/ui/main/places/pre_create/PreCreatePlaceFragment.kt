/*
 * Lets the user pick a place by panning a map under a fixed marker and choosing a radius on a seek
 * bar, then opens the create-place screen with that place. The map arrives asynchronously through
 * getMapAsync, so onMapReady registers the camera listeners and centres the camera on the
 * activity's current child position at zoom 14. Each time the camera stops, the view model is
 * asked for the address of the centre, and the answer or an error comes back through LiveData.
 * Seek bar changes and camera stops both redraw the accuracy circle from the progress and the
 * current zoom.
 */
package kz.elnemex.android.ui.main.places.pre_create

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.core.ui.CustomCircleView
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.home.CustomMapSupportFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class PreCreatePlaceFragment : BaseFragment(), OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    override var layout = R.layout.fragment_place_pre_create

    private lateinit var mapFragment: SupportMapFragment
    private lateinit var map: GoogleMap
    private val viewModel by viewModel<PreCreatePlaceViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initMap()
        // Gives the view model a fresh PlaceItemDTO for this view, which must exist before Next is
        // pressed because onNextBtnPressed writes into it.
        viewModel.onViewCreated()

        viewModel.setPickedPlaceAddressLiveData.observe(viewLifecycleOwner, {
            requireView().findViewById<TextView>(R.id.addressTextView).text = it
        })

        viewModel.showErrorMessageLiveData.observe(viewLifecycleOwner, {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })

        // The bundle carries the same DTO instance the view model filled in onNextBtnPressed.
        viewModel.navigateToCreatePlaceLiveData.observe(viewLifecycleOwner, { placeItemDTO ->
            val bundle = bundleOf("EXTRA_CREATE_PLACE" to placeItemDTO)
            findNavController().navigate(R.id.action_preCreatePlaceFragment_to_createPlaceFragment, bundle)
        })

        requireView().findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener {
            findNavController().navigateUp()
        }

        // The radius is the raw seek bar progress, the same number the label shows in metres. The
        // address is whatever the text view holds, so after a failed geocode it is the previous
        // address.
        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            viewModel.onNextBtnPressed(
                    requireView().findViewById<AppCompatSeekBar>(R.id.radiusSeekBar).progress,
                    requireView().findViewById<TextView>(R.id.addressTextView).text.toString()
            )
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        with(map) {
            setOnCameraIdleListener(this@PreCreatePlaceFragment)
            setOnCameraMoveListener(this@PreCreatePlaceFragment)
        }
        // Draws the first circle now that the map exists, since calls made before this point
        // return early.
        calculatePlaceRadius()
        val mainActivity = activity
        if (mainActivity is MainActivity) {
            val location = mainActivity.getCurrentChildPosition()
            // With no known position the camera stays where the map started, and no move or idle
            // event is triggered from here.
            location?.let {
                val zoomValue = 14f
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(location).zoom(zoomValue).build())
                map.animateCamera(cameraUpdate)
            }
        }
    }

    /**
     * Also fires after the animateCamera in onMapReady, which is how the first address is
     * requested. A null target skips both the lookup and the redraw.
     */
    override fun onCameraIdle() {
        map.cameraPosition?.target?.let { latLng ->
            viewModel.getAddressOfPickedPlace(latLng)
            calculatePlaceRadius()
        }
    }

    /**
     * Called many times during a single pan, and each call restarts the jump animation on the
     * marker.
     */
    override fun onCameraMove() {
        animatePlacePick()
    }

    private fun initMap() {
        // The cast requires the mapView container to hold a CustomMapSupportFragment; any other
        // fragment type throws here.
        mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as CustomMapSupportFragment
        mapFragment.getMapAsync(this)
    }

    private fun initUI() {
        // Runs from onViewCreated, so requireView already returns the inflated layout.
        requireView().findViewById<AppCompatSeekBar>(R.id.radiusSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                requireView().findViewById<TextView>(R.id.radiusSeekBarValueTextView).text = "$progress м"
                // Keeps the label above the thumb by using the thumb's centre plus half of its
                // offset.
                requireView().findViewById<TextView>(R.id.radiusSeekBarValueTextView).x = seekBar.thumb.bounds.exactCenterX() + seekBar.thumbOffset / 2
                calculatePlaceRadius()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })

        // Changing the progress runs onProgressChanged, so the default of 300 also sets the label
        // text, its position and the circle.
        Handler().postDelayed(
            {
                requireView().findViewById<AppCompatSeekBar>(R.id.radiusSeekBar).progress = 300
            },
            10
        )
    }

    private fun calculatePlaceRadius() {
        // The default or restored progress may come before the map is ready; onMapReady draws
        // the circle then.
        if (!::map.isInitialized) return
        // Earth radius in kilometres, used only as the divisor in the pixel formula below.
        val earthRadius = 6371
        // Integer division, so a progress of 300 gives 50, and anything below 6 gives 0.
        val radiusInPixels = requireView().findViewById<AppCompatSeekBar>(R.id.radiusSeekBar).progress / 6 //кол-во пикселей предполагаемого радиусва на экране
        // The on-screen size doubles with each zoom level. For example, 50 pixels at zoom 14 gives
        // 50 × 16384 / 6371 ≈ 128.6, which rounds to 129.
        val radius = (Math.round(radiusInPixels * Math.pow(2.0, map.cameraPosition?.zoom?.toDouble()!!) / earthRadius)).toInt()
        requireView().findViewById<CustomCircleView>(R.id.placeAccuracyView).circleRadius = radius
    }

    private fun animatePlacePick() {
        // Loads a new animation object on every camera move instead of reusing one.
        val jump = AnimationUtils.loadAnimation(context, R.anim.pick_place_jump)

        jump.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation?) {

            }

            // Removes the finished animation so the marker goes back to its normal resting state.
            override fun onAnimationEnd(animation: Animation?) {
                requireView().findViewById<AppCompatImageView>(R.id.pickPlaceMarkerImageView).clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })

        requireView().findViewById<AppCompatImageView>(R.id.pickPlaceMarkerImageView).startAnimation(jump)
    }
}
