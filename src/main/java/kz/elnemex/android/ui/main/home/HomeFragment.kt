/*
 * Runs the home screen: a map with a horizontally paged row of child cards, plus the dialogs and
 * bottom sheet that act on a child. Data comes from HomeViewModel LiveData streams observed in
 * onViewCreated; these rebuild or patch the pager, open dialogs, toggle MainActivity's global
 * loader and navigate to routes. Location works in steps: with permission granted, googleApiClient
 * is connected, onConnected subscribes this fragment to fused location updates, and
 * onLocationChanged hands each fix to the view model. The map arrives through getMapAsync and
 * onMapReady. Most card, sheet and dialog actions come back through kidActionsListener, which
 * mostly asks the view model to reload the child list.
 */
package kz.elnemex.android.ui.main.home

import android.Manifest
import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import kz.elnemex.android.R
import kz.elnemex.android.common.Constants
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.HighSignalDTO
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.core.ui.CustomImageComponent
import kz.elnemex.android.ui.core.ui.ShareKidInvitePopUpView
import kz.elnemex.android.ui.dialogs.create_place.CreatePlaceDialogFragment
import kz.elnemex.android.ui.dialogs.create_place.CreatePlaceListener
import kz.elnemex.android.ui.dialogs.kid_add.AddKidFragment
import kz.elnemex.android.ui.dialogs.signal.SendSignalListenerInterface
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.home.kid.InviteKidListener
import kz.elnemex.android.ui.main.home.kid.KidActionsListener
import kz.elnemex.android.ui.main.home.kid.KidBottomSheetFragment
import kz.elnemex.android.ui.main.home.kid.adapters.KidRvAdapter
import kz.elnemex.android.utils.DialogUtils
import kz.elnemex.android.utils.DimensionUtils
import kz.elnemex.android.utils.IntentUtils
import kz.elnemex.android.utils.LocationUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * googleApiClient, locationRequest and restrictAccess are inherited members; this class only
 * connects the client and answers its callbacks.
 */
class HomeFragment : BaseFragment(),
    OnMapReadyCallback,
    LocationListener,
    GoogleMap.OnMarkerClickListener {

    /**
     * The layout supplies the mapView, kidRecyclerView, inviteKidPopUpView and findMeView ids that
     * the requireView lookups below expect.
     */
    override var layout = R.layout.fragment_map

    /**
     * Koin provides the view model, scoped to this fragment.
     */
    private val viewModel: HomeViewModel by viewModel()

    /**
     * Stays null until onMapReady, so changeGoogleMapLogo has no effect before the map is ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * Assigned afresh by setKidAdapter on every kidListLiveData emission; reading it before the
     * first emission throws.
     */
    private lateinit var adapter: KidRvAdapter
    /**
     * Null until a child card is selected; each selection replaces it with a new sheet. A sheet the
     * system restores with this screen is found again in onViewCreated.
     */
    private var sheet: KidBottomSheetFragment? = null
    /**
     * Acts as a guard: while it is non-null, later empty-list events open no second add-kid
     * dialog. prepareAddKidDialogForRestarting clears it so the next empty list shows it again.
     */
    private var addKidDialog: AddKidFragment? = null
    /**
     * Kept so a visible place suggestion is not stacked under a second one.
     */
    private var createPlacesDialog: CreatePlaceDialogFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this lookup, a sheet restored after recreation would not be reached by the
        // isVisible checks and updateView calls below.
        sheet = childFragmentManager.findFragmentByTag(KidBottomSheetFragment.TAG) as KidBottomSheetFragment?
        viewModel.isChildListEmptyLiveData.observe(
            viewLifecycleOwner,
            Observer {
                // An empty child list hides the invite pop-up, opens the add-kid dialog once and
                // closes any open sheet.
                requireView().findViewById<ShareKidInvitePopUpView>(R.id.inviteKidPopUpView)
                    .hide()
                when (addKidDialog) {
                    null -> {
                        addKidDialog = DialogUtils.addKidDialog(kidActionsListener)
                        addKidDialog?.let {
                            activity?.let { activity ->
                                it.show(
                                    activity.supportFragmentManager,
                                    addKidDialog?.tag
                                )
                            }
                        }
                        // With no children left, the sheet has nothing to show.
                        if (sheet?.isVisible == true) {
                            sheet?.dismiss()
                        }
                    }
                }
            }
        )

        // A full list replaces the adapter, unlike updateChildListLiveData, which patches the
        // existing one.
        viewModel.kidListLiveData.observe(
            viewLifecycleOwner,
            Observer { setKidAdapter(it) }
        )

        viewModel.signalProcessLiveData.observe(
            viewLifecycleOwner,
            Observer { showSendSignalProcessDialog(it) }
        )

        // Reads adapter and adapter.items, so it relies on kidListLiveData having emitted first.
        viewModel.updateChildListLiveData.observe(
            viewLifecycleOwner,
            Observer {
                if (it.isNotEmpty()) {
                    // The pager's current page indexes the new list. If the list shrank under it,
                    // for example to 3 items while on page 3, the lookup throws and the catch uses
                    // page 2 instead.
                    try {
                        requireView().findViewById<ShareKidInvitePopUpView>(R.id.inviteKidPopUpView)
                            .init(
                                it[requireView()
                                    .findViewById<RecyclerViewPager>(R.id.kidRecyclerView)
                                    .currentPosition],
                                inviteKidListener
                            )
                        setCurrentScrolledChildPosition(
                            it[requireView()
                                .findViewById<RecyclerViewPager>(R.id.kidRecyclerView)
                                .currentPosition]
                        )
                    } catch (ex: IndexOutOfBoundsException) {
                        requireView().findViewById<ShareKidInvitePopUpView>(R.id.inviteKidPopUpView)
                            .init(
                                it[requireView().findViewById<RecyclerViewPager>(R.id.kidRecyclerView).currentPosition - 1],
                                inviteKidListener
                            )
                        setCurrentScrolledChildPosition(it[requireView().findViewById<RecyclerViewPager>(R.id
                            .kidRecyclerView).currentPosition - 1])
                    }
                }

                // adapter.items still holds the previous list here, because updateItems runs last.
                // An empty previous list reports page 0 to the view model.
                if (adapter.items.isEmpty()) {
                    viewModel.onKidCardsScrolled(0)
                }

                if (sheet?.isVisible == true) {
                    // lastActionedKidPosition indexes the new list to refresh the open sheet's
                    // child.
                    sheet?.updateView(it[viewModel.lastActionedKidPosition])
                }
                // Runs after the steps above, which read the pager state from before the update.
                adapter.updateItems(it)
            }
        )

        viewModel.requestPermissionLiveData.observe(
            viewLifecycleOwner,
            Observer {
                // The result of this request arrives in onRequestPermissionsResult.
                requestLocationPermission()
            }
        )

        viewModel.showGlobalLoaderViewLiveData.observe(
            viewLifecycleOwner,
            Observer {
                // The loader belongs to MainActivity; under any other host activity both loader
                // events are ignored.
                if (activity is MainActivity) {
                   (activity as MainActivity).showGlobalLoaderView()
                }
            }
        )

        viewModel.hideGlobalLoaderViewLiveData.observe(
            viewLifecycleOwner,
            Observer {
                if (activity is MainActivity) {
                    (activity as MainActivity).hideGlobalLoaderView()
                }
            }
        )

        viewModel.showCreatePlaceSuggestionDialogLiveData.observe(
            viewLifecycleOwner,
            Observer {
                // Only shown when no suggestion dialog is currently visible.
                if (createPlacesDialog?.isVisible != true) {
                    showCreatePlaceSuggestionDialog()
                }
            }
        )

        viewModel.navigateToRoutesSingleLiveEvent.observe(
            viewLifecycleOwner,
            Observer { child ->
                val bundle: Bundle = bundleOf("EXTRA_CHILD" to child)
                // The child goes to the trails destination under the "EXTRA_CHILD" key.
                findNavController().navigate(R.id.action_homeFragment_to_trailsFragment, bundle)
        })

        viewModel.showSubscriptionSingleLiveEvent.observe(viewLifecycleOwner, Observer {
            // restrictAccess is the inherited handler for the subscription event.
            restrictAccess()
        })

        requireView().findViewById<CustomImageComponent>(R.id.findMeView)
            .setOnClickListener {
                // Without permission, the explanatory dialog is shown first instead of asking the
                // system directly.
                if (LocationUtils.hasLocationPermission(context)) {
                    // Disconnecting first makes connect fire onConnected again, so a tap
                    // re-requests location updates even if the client was already connected.
                    googleApiClient?.disconnect()
                    googleApiClient?.connect()
                } else {
                    showLocationPermission()
                }
            }

        // If location permission is already granted,
        // start receiving location updates right away
        if (LocationUtils.hasLocationPermission(context)) {
            // Leads to onConnected once the client connects.
            googleApiClient?.connect()
        }

        // The map is requested before the view model starts. onMapReady later passes the map on
        // through setGoogleMap.
        initMap()
        // Paired with onViewDestroyed, which is called with the context as the view is torn down.
        viewModel.onViewCreated(context)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning to the screen can raise the place suggestion
        // again.
        viewModel.checkKidsForShowingPlacesSuggestion()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onViewDestroyed(context)
    }

    private fun showLocationPermission() {
        // The view model is the dialog's listener. The same pattern as the helpers below applies:
        // a null dialog or a detached fragment shows nothing.
        val dialog = DialogUtils.locationPermissionDialog(viewModel)
        dialog?.let {
            activity?.let { activity ->
                it.show(
                    activity.supportFragmentManager,
                    dialog.tag
                )
            }
        }
    }

    /**
     * First step of the signal flow. Its action comes back through
     * sendSignalActionListener.sendSignalClicked.
     */
    private fun showSendSignalSendDialog() {
        val dialog = DialogUtils.sendSignalSendDialog(sendSignalActionListener)
        dialog?.let {
            activity?.let { activity ->
                it.show(
                    activity.supportFragmentManager,
                    dialog.tag
                )
            }
        }
    }

    /**
     * Final step, reached through sendSignalActionListener.showResultScreen.
     */
    private fun showSendSignalResultDialog(highSignalDTO: HighSignalDTO) {
        val dialog = DialogUtils.sendSignalResultDialog(highSignalDTO, sendSignalActionListener)
        dialog?.let {
            activity?.let { activity ->
                it.show(
                    activity.supportFragmentManager,
                    dialog.tag
                )
            }
        }
    }

    /**
     * Middle step, triggered by signalProcessLiveData for the child being signalled.
     */
    private fun showSendSignalProcessDialog(kidItem: ChildDTO) {
        val dialog = DialogUtils.sendSignalProcessDialog(kidItem, sendSignalActionListener)
        dialog?.let {
            activity?.let { activity ->
                it.show(
                    activity.supportFragmentManager,
                    dialog.tag
                )
            }
        }
    }

    /**
     * Shared by every init of the invite pop-up. It logs the press, then opens a share intent
     * carrying the code. Nothing happens once the fragment is detached.
     */
    val inviteKidListener = object : InviteKidListener {
        override fun shareClicked(code: String) {
            AnalyticsManager.shareCodeButtonPressed()
            context?.let {
                startActivity(IntentUtils.getShareWithKidIntent(code, it))
            }
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.let { viewModel.onKidMarkerClicked(it) }
        // Returning true consumes the click, so the map skips its default marker handling and the
        // view model decides what happens.
        return true
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        // The built-in controls are off; findMeView takes the place of the my-location button.
        // Zoom is clamped to the app's limits.
        map.uiSettings?.isMyLocationButtonEnabled = false
        map.uiSettings?.isZoomControlsEnabled = false
        map.setMaxZoomPreference(Constants.Values.MAP_MAX_ZOOM_VALUE)
        map.setMinZoomPreference(Constants.Values.MAP_MIN_ZOOM_VALUE)

        map.setOnMarkerClickListener(this)
        // mMap is kept for padding changes, and the view model gets the same map for its markers.
        mMap = map
        viewModel.setGoogleMap(map)
    }

    override fun onConnected(bundle: Bundle?) {
        // isConnected is checked again so updates are requested only on a live client. This
        // fragment receives them as LocationListener.
        if (googleApiClient != null && googleApiClient?.isConnected == true) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient,
                locationRequest,
                this
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The request code is the one requestLocationPermission uses; analytics records
        // acceptance only when both hold.
        if (LocationUtils.hasLocationPermission(context) &&
            requestCode == Constants.Values.REQUEST_CODE_LOCATION
        ) {
            AnalyticsManager.geolocationPopUpPressed(true)
            // Connecting now starts location updates through onConnected.
            googleApiClient?.connect()
        } else {
            AnalyticsManager.geolocationPopUpPressed(false)
        }
    }

    override fun onLocationChanged(location: Location?) {
        // Null fixes are dropped.
        location?.let {
            viewModel.setUserMarker(it)
        }
    }

    /**
     * The signal flow runs like this: the send dialog calls sendSignalClicked, the view model then
     * emits signalProcessLiveData for the process dialog, and showResultScreen opens the result
     * dialog.
     */
    private val sendSignalActionListener = object : SendSignalListenerInterface {
        override fun showResultScreen(result: HighSignalDTO) {
            showSendSignalResultDialog(result)
        }

        override fun sendSignalClicked() {
            viewModel.sendSignalClicked()
        }
    }

    private fun initMap() {
        // The cast throws if mapView is not a CustomMapSupportFragment. getMapAsync calls back
        // onMapReady on this fragment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as CustomMapSupportFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * The kid sheet finds this again through its parent fragment after the system recreates it.
     */
    val kidActionsListener = object :
        KidActionsListener {
        override fun deleteChildDeviceClicked(item: ChildDTO) {
            // The delete dialog gets this same listener, so its outcome comes back here, for
            // example through updateChildList.
            val dialog = DialogUtils.deleteKidDialog(item, this)
            dialog?.let {
                activity?.let { activity ->
                    it.show(
                        activity.supportFragmentManager,
                        dialog.tag
                    )
                }
            }
        }

        override fun prepareAddKidDialogForRestarting() {
            // Clearing the guard lets the next empty-list event create and show a new add-kid
            // dialog.
            addKidDialog = null
        }

        override fun updateChildList() {
            // updateChildList, updateLocationClicked and onDismissAddKidDialog all reload with
            // true, while childAdded passes false.
            viewModel.getChildList(true)
        }

        override fun updateLocationClicked() {
            viewModel.getChildList(true)
        }
        override fun signalBvClicked() {
            showSendSignalSendDialog()
        }

        override fun navigateToGoogleMap(destination: String) {
            viewModel.controlNavigationToGoogleMaps(destination)
        }

        override fun childAdded() {
            viewModel.getChildList(false)
        }

        override fun routesBvClicked(child: ChildDTO) {
            viewModel.onRoutesPressed(child)
        }

        override fun onChildSelected(child: ChildDTO, itemPosition: Int) {
            // The sheet reads this listener from its parent fragment, so its actions come back to
            // the handlers in this object.
            sheet = KidBottomSheetFragment(itemPosition, child)
            // Replacing the field is how later isVisible checks reach the newest sheet.
            sheet?.show(childFragmentManager, KidBottomSheetFragment.TAG)
        }

        override fun changeGoogleMapLogo(height: Int) {
            // The bottom padding keeps the map logo above the sheet: height minus 60dp, plus 10,
            // minus 20. For example, height 500 at density 2 gives 500 − 120 − 10 = 370 px.
            // context!! throws if the fragment is detached.
            mMap?.setPadding(10, 10, 10, height - DimensionUtils.pxFromDp(context!!, 60f).toInt() + 10 - 20)
        }

        override fun onEditKidClicked(child: ChildDTO) {
            // The edit dialog receives this listener, like the delete dialog.
            val dialog = DialogUtils.editKidDialog(child, this)
            dialog?.let {
                activity?.let { activity ->
                    it.show(
                        activity.supportFragmentManager,
                        dialog.tag
                    )
                }
            }
        }

        override fun onDismissAddKidDialog() {
            viewModel.getChildList(true)
        }
    }

    private fun setKidAdapter(list: List<ChildDTO>) {
        // A new adapter is built on every call, so adapter.items always mirrors the latest full
        // list.
        adapter = KidRvAdapter(kidActionsListener)
        val layoutManager = LinearLayoutManager(
            activity, RecyclerView
                .HORIZONTAL, false
        )
        requireView().findViewById<RecyclerViewPager>(R.id.kidRecyclerView)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerViewPager>(R.id.kidRecyclerView).layoutManager =
            layoutManager
        adapter.setItems(list)
        // The first child drives the pop-up, map position and view model at once, matching page 0.
        if (list.isNotEmpty()) {
            requireView().findViewById<ShareKidInvitePopUpView>(R.id.inviteKidPopUpView)
                .init(list[0], inviteKidListener)
            setCurrentScrolledChildPosition(list[0])
            viewModel.onKidCardsScrolled(0)
        }
        // Each call adds one more page listener to the same pager view.
        requireView().findViewById<RecyclerViewPager>(R.id.kidRecyclerView)
            .addOnPageChangedListener(
                object : RecyclerViewPager.OnPageChangedListener {
                    // newPosition indexes adapter.items, so the invite pop-up and the map position follow
                    // the page now shown.
                    override fun OnPageChanged(oldPosition: Int, newPosition: Int) {
                        requireView().findViewById<ShareKidInvitePopUpView>(R.id.inviteKidPopUpView)
                            .init(
                                adapter.items[newPosition],
                                inviteKidListener
                            )
                        setCurrentScrolledChildPosition(adapter.items[newPosition])

                        viewModel.onKidCardsScrolled(newPosition)
                    }
                }
            )
        // The adapter is attached last, after its items and the layout manager are set.
        requireView().findViewById<RecyclerViewPager>(R.id.kidRecyclerView).adapter = adapter
    }

    private fun showCreatePlaceSuggestionDialog() {
        val listener = object : CreatePlaceListener {
            override fun onDismiss() {
                viewModel.onSuggestionDialogDismiss()
            }
        }
        // Unlike the other dialogs, this one is shown in the child fragment manager. The listener
        // reports a dismissal back to the view model.
        createPlacesDialog = DialogUtils.createPlaceFragmentDialog(listener)
        val fm = childFragmentManager
        createPlacesDialog?.show(fm, createPlacesDialog?.tag)
    }

    private fun setCurrentScrolledChildPosition(childItem: ChildDTO) {
        // Children without both coordinates leave the map position unchanged. Only MainActivity
        // receives the position.
        if (childItem.latitude != null && childItem.longitude != null) {
            if (activity is MainActivity) {
                (activity as MainActivity).setCurrentChildPosition(
                    LatLng(
                        childItem.latitude!!,
                        childItem.longitude!!
                    )
                )
            }
        }
    }

    fun requestLocationPermission() {
        // Asks for nothing when detached. Both coarse and fine location share
        // REQUEST_CODE_LOCATION, which onRequestPermissionsResult checks.
        if (activity == null) return
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            Constants.Values.REQUEST_CODE_LOCATION
        )
    }
}
