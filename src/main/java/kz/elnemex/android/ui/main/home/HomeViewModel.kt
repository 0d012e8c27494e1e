/*
 * Runs the home screen: it loads the parent's first party, then that party's children and places,
 * and draws children, places and the user's own position on a Google map. onViewCreated registers
 * a broadcast receiver and starts getParties and getAccount. A successful party answer stores the
 * party and starts getChildList and getPlaces. Each kid list answer colours the cards, moves or
 * creates markers through processKidsMarkers, posts the list to LiveData, geocodes kids lacking an
 * address and schedules the next refresh on a Handler. Markers, circles and their options are kept
 * in maps keyed by kid id, which the scroll, click and refresh paths all read and change.
 */
package kz.elnemex.android.ui.main.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.MapLocationDTO
import kz.elnemex.android.common.models.PartyDTO
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.common.response_models.AccountResponseItem
import kz.elnemex.android.network.repositories.AccountRepository
import kz.elnemex.android.network.repositories.GeoCodeRepository
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.ui.dialogs.location_permission.LocationPermissionListener
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.utils.AnimationUtils
import kz.elnemex.android.utils.BitmapUtils
import kz.elnemex.android.utils.ColorUtils
import kz.elnemex.android.utils.Constants
import kz.elnemex.android.utils.DimensionUtils
import kz.elnemex.android.utils.HashMapUtils
import kz.elnemex.android.utils.LocationUtils
import kz.evtedor.onlook.network.repository.KidRepository
import kz.evtedor.onlook.network.repository.PartyRepository

/**
 * Also serves as the LocationPermissionListener, so a permission request from the location dialog
 * reaches the view through requestPermissionLiveData.
 */
class HomeViewModel constructor(
        val preference: Preference,
        val partiesRepository: PartyRepository,
        val kidRepository: KidRepository,
        val placesRepository: PlaceRepository,
        val geoCodeRepository: GeoCodeRepository,
        val accountRepository: AccountRepository
) : BaseViewModel(), LocationPermissionListener {

    /**
     * Posted by onRoutesPressed instead of the routes event when the subscription is not active.
     */
    val showSubscriptionSingleLiveEvent = SingleLiveEvent<Any>()

    val navigateToRoutesSingleLiveEvent = SingleLiveEvent<ChildDTO>()

    /**
     * Posted while the first kid is Active and the suggestion has not been marked shown;
     * onSuggestionDialogDismiss sets that mark, which stops further posts.
     */
    var showCreatePlaceSuggestionDialogLiveData = SingleLiveEvent<Any>()

    val showGlobalLoaderViewLiveData = MutableLiveData<Any>()

    val hideGlobalLoaderViewLiveData = MutableLiveData<Any>()

    /**
     * Posted after each successful kid list answer whose data is empty, first load and refreshes
     * alike.
     */
    var isChildListEmptyLiveData = SingleLiveEvent<Any>()

    /**
     * Carries whole lists, for the first load or after a reset of the card position; getChildList
     * also reads its value to tell whether any list was posted yet.
     */
    var kidListLiveData = MutableLiveData<List<ChildDTO>>()

    /**
     * Carries refreshed lists when the remembered card position is still valid.
     */
    var updateChildListLiveData = MutableLiveData<List<ChildDTO>>()

    /**
     * Posted with null, so observers react to the event itself and not to a value.
     */
    var requestPermissionLiveData = MutableLiveData<Any>()

    var signalProcessLiveData = SingleLiveEvent<ChildDTO>()

    /**
     * Set only by getParties; getChildList checks isInitialized before reading it.
     */
    private lateinit var party: PartyDTO

    /**
     * Kept from onViewCreated and used to draw marker bitmaps, check location permission and GPS,
     * and start activities; several paths assert it is non-null.
     */
    private var context: Context? = null

    /**
     * Replaced by each successful kid list answer; card positions, lastActionedKidPosition and
     * newPosition all index into it.
     */
    private var kidsList = ArrayList<ChildDTO>()

    /**
     * Kids awaiting a geocode answer; each success removes one, and the list is reloaded only when
     * none remain.
     */
    private var kidsWithEmptyAddressList = ArrayList<ChildDTO>()

    /**
     * These maps are keyed by kid id. The option maps keep what each marker and circle was built
     * from, so showLastMarkerFirst can remove a shape and add it again.
     */
    private var addedToMapKidsMarkersMap = LinkedHashMap<String, Marker>()
    private var addedToMapKidsSimpleCirclesMap = LinkedHashMap<String, Circle>()
    private var addedToMapKidsSimpleCircleOptionsMap = LinkedHashMap<String, CircleOptions>()
    private var addedToMapKidsAnimatedCirclesMap = LinkedHashMap<String, Circle>()
    private var addedToMapKidsMarkerOptionsMap = LinkedHashMap<String, MarkerOptions>()

    /**
     * Created together on the first location fix and only moved afterwards.
     */
    private var userMarker: Marker? = null
    private var userSimpleCircle: Circle? = null
    private var userAnimatedCircle: Circle? = null

    /**
     * Map calls use safe calls, but addKidMarker asserts the marker it gets back, so this needs to
     * be set before kid markers are drawn.
     */
    var map: GoogleMap? = null
    /**
     * Index into kidsList of the last card scrolled to that had coordinates; getChildList resets
     * it to 0 when the list shrinks below it.
     */
    var lastActionedKidPosition = 0
    /**
     * Empty means no navigation is waiting for the user's location.
     */
    var pendingDestination = ""

    /**
     * Filled in init; setColorsToChild indexes them with i % 10, so each array needs at least ten
     * entries.
     */
    val cardColorsArray: Array<String>
    val cardSecondaryColorsArray: Array<String>
    /**
     * Milliseconds. init sets 60000 after this initializer runs; onViewCreated may override it
     * with the configured interval in seconds, so 30 becomes 30000.
     */
    private var timerTime = 0L
    /**
     * Constructed without a looper argument, so posted runnables run on the thread that created
     * this view model.
     */
    private val timer = Handler()

    /**
     * Periodic refresh, passed as an update so an already shown list is refreshed rather than
     * replaced.
     */
    private val runnable = Runnable {
       getChildList(true)
    }

    fun setGoogleMap(map: GoogleMap?) {
        this.map = map
    }

    fun onViewCreated(context: Context?) {
        this.context = context

        // A missing configuration or interval keeps the current value, 60000 unless changed.
        preference.getClientConfiguration()?.configuration?.childListUpdateRequestInterval?.let {
            timerTime = it.toLong() * 1000
        }

        val filter = IntentFilter(Constants.UPDATE_KIDS_LIST)
        // onViewDestroyed must get the same context, since a receiver is unregistered from the
        // context it was registered with.
        context?.registerReceiver(updateKidsListReceiver, filter)

        // Cleared before getAccount runs so rights from a previous session are not kept when the
        // account request fails.
        preference.cleanAccessPermissions()

        // getChildList reads the lateinit party, so it does nothing until getParties brings the
        // first party; the update broadcast may come before that, or after a failed request.
        getParties()
        getAccount()
    }

    /**
     * Only the first kid's status is checked; an empty list posts nothing.
     */
    fun checkKidsForShowingPlacesSuggestion() {
        if (kidsList.isNotEmpty()) {
            val firstKid = kidsList[0]
            if (firstKid.status == "Active" && !preference.isCreatePlaceSuggestionShown())
                showCreatePlaceSuggestionDialogLiveData.postValue(Any())
        }
    }

    init {
        cardColorsArray = App.applicationContext().resources
                .getStringArray(R.array.kids_cards_colors)
        cardSecondaryColorsArray = App.applicationContext().resources
                .getStringArray(R.array.kids_cards_secondary_colors)
        timerTime = 60000L
    }

    /**
     * Only the receiver is released here; the refresh timer is stopped in onCleared.
     */
    fun onViewDestroyed(context: Context?) {
        context?.unregisterReceiver(updateKidsListReceiver)
    }

    fun onSuggestionDialogDismiss() {
        if (!preference.isCreatePlaceSuggestionShown()) {
            preference.setIsCreatePlacesSuggestionShown(true)
        }
    }

    private fun getParties() {
        // The loader is hidden when the kid list loads, or when this request or the kid list
        // request fails.
        showGlobalLoaderViewLiveData.postValue(Any())
        partiesRepository.getParties()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<Any?>() {
                    // Only the first party in the list is used; a successful answer with an empty
                    // list starts nothing further.
                    override fun onResult(response: BaseResponse<Any?>) {
                        if (response.isResponseSuccessful) {
                            val list = response.data as MutableList<PartyDTO>
                            if (list.isNotEmpty()) {
                                party = list[0]

                                // getPlaces reads the party id back from preference rather than
                                // from this field.
                                preference.parentDefaultPartyId = party.id

                                // False, so the first answer is posted through kidListLiveData.
                                getChildList(false)

                                getPlaces()
                            }
                        } else {
                            hideGlobalLoaderViewLiveData.postValue(Any())
                        }
                    }

                    override fun onError() {
                        hideGlobalLoaderViewLiveData.postValue(Any())
                    }
                })
    }

    private fun getAccount() {
        accountRepository.getAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<AccountResponseItem?>(true) {
                override fun onResult(response: BaseResponse<AccountResponseItem?>) {
                    if (response.isResponseSuccessful) {
                        // Stored as a set, so repeated rights collapse into one entry.
                        val currentUserAccesses = response.data!!.abstractRights.toSet()
                        preference.accessPermissions = currentUserAccesses
                    }
                }

                override fun onError() {}

                override fun onSubscribe(d: Disposable) {}
            })
    }

    /**
     * Returns at once until a party is known, so calls from the timer or broadcast before that are
     * dropped without rescheduling.
     */
    fun getChildList(isUpdate: Boolean) {
        if (!::party.isInitialized) return
        kidRepository.getKidList(party.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<Any?>() {
                    override fun onResult(response: BaseResponse<Any?>) {
                        if (response.isResponseSuccessful) {
                            // The answer replaces the list as a whole; per-kid colours are written
                            // onto these new objects below.
                            kidsList = response.data as ArrayList<ChildDTO>
                            // If the list shrank so that the remembered card position no longer
                            // exists, the position goes back to the first card and the result is
                            // posted as a fresh list through kidListLiveData rather than as an
                            // update; so is an update answered before any list was posted.
                            if (lastActionedKidPosition >= kidsList.size || kidListLiveData.value == null) {
                                lastActionedKidPosition = 0
                                setColorsToChild(false)
                            } else {
                                setColorsToChild(isUpdate)
                            }

                            // Hidden before the empty check, so an empty result shows the empty
                            // state without the loader.
                            hideGlobalLoaderViewLiveData.postValue(Any())

                            if ((response.data as List<*>).isEmpty()) {
                                isChildListEmptyLiveData.postValue(Any())
                            }

                            // Runs on every answer, so a kid whose address is still missing is
                            // geocoded again on each refresh.
                            processKidsWithEmptyAddress(response.data as List<ChildDTO>)

                            checkKidsForShowingPlacesSuggestion()

                            // The next refresh is scheduled after every answered request, failed
                            // ones included, so one failure does not end the periodic refresh.
                            setUpdateTimer()

                            // Sent after each successful answer with the party id and the current
                            // kids.
                            AnalyticsManager.trackPartyAndChildUserProperties(party.id, kidsList)
                        } else {
                            hideGlobalLoaderViewLiveData.postValue(Any())
                            setUpdateTimer()
                        }
                    }

                    override fun onError() {
                        hideGlobalLoaderViewLiveData.postValue(Any())
                        setUpdateTimer()
                    }
                })
    }

    /**
     * Colours cycle by list position: the kid at index 12 gets entry 2 of each array. Markers are
     * processed before the list is posted, so a new kid's marker takes the colour just given.
     */
    private fun setColorsToChild(isUpdate: Boolean) {
        for ((i, kid) in kidsList.withIndex()) {
            kid.cardColor = cardColorsArray[i % 10]
            kid.secondaryCardColor = cardSecondaryColorsArray[i % 10]
        }

        // Shared through a static field, so other screens read the same list objects.
        MainActivity.kids = kidsList

        processKidsMarkers(kidsList)

        if (isUpdate) {
            updateChildListLiveData.postValue(kidsList)
        } else {
            kidListLiveData.postValue(kidsList)
        }
    }

    /**
     * Called only after a party is stored; each call adds new place markers, which are not
     * tracked.
     */
    private fun getPlaces() {
        val partyId = preference.parentDefaultPartyId

        placesRepository.getPlaces(partyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<Any?>() {
                    override fun onResult(response: BaseResponse<Any?>) {
                        if (response.isResponseSuccessful) {
                            processPlacesMarkers(response.data as List<PlaceItemDTO>)
                        }
                    }

                    override fun onError() {}
                })
    }

    /**
     * Does nothing when there is no client configuration; the isMapLocationCallEnabled value read
     * here is not used further down.
     */
    private fun processKidsWithEmptyAddress(kidsList: List<ChildDTO>) {
        val clientConfig = preference.getClientConfiguration()

        if (clientConfig != null && clientConfig.configuration != null) {
            val isMapLocationCallEnabled = clientConfig.configuration!!.isMapLocationCallEnabled

            kidsWithEmptyAddressList.clear()

            kidsList.forEach { kidItem ->
                if ((kidItem.address.isNullOrEmpty() || kidItem.city.isNullOrEmpty()) && !kidItem.historyPointId.isNullOrEmpty() && kidItem.status != "Pending") {
                    kidsWithEmptyAddressList.add(kidItem)

                    mapLocation(kidItem)
                }
            }
        }
    }

    /**
     * The returned location is not read; a success only marks the kid done. A failed call leaves
     * the kid in the list, so the reload after the last one does not happen.
     */
    fun mapLocation(kidItem: ChildDTO) {
        geoCodeRepository.mapLocation(kidItem.historyPointId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<MapLocationDTO>() {
                    override fun onResult(response: BaseResponse<MapLocationDTO>) {
                        if (response.isResponseSuccessful) {
                            kidsWithEmptyAddressList.remove(kidItem)

                            if (kidsWithEmptyAddressList.size == 0) {
                                getChildList(true)
                            }
                        }
                    }

                    override fun onError() {}
                })
    }

    override fun requestPermission() {
        requestPermissionLiveData.postValue(null)
    }

    /**
     * The kid is passed on unchanged so the routes screen knows whose routes to show.
     */
    fun onRoutesPressed(kidItem: ChildDTO) {
        if (preference.isSubscriptionActive()) {
            navigateToRoutesSingleLiveEvent.postValue(kidItem)
        } else {
            showSubscriptionSingleLiveEvent.postValue(Any())
        }
    }

    /**
     * Removing first keeps at most one refresh pending, so answers arriving close together do not
     * stack timers.
     */
    fun setUpdateTimer() {
        timer.removeCallbacks(runnable)
        timer.postDelayed(runnable, timerTime)
    }

    /**
     * Stops a pending refresh from running after the view model is cleared.
     */
    override fun onCleared() {
        timer.removeCallbacks(runnable)
        super.onCleared()
    }

    //UserMarker
    fun setUserMarker(lastLocation: Location) {
        val currentUserLatLong = LatLng(lastLocation.latitude, lastLocation.longitude)
        if (userMarker == null) {
            val markerBitmap = BitmapUtils.drawUserMarker("#0B26FB", context)

            userMarker = this.map?.addMarker(MarkerOptions().position(currentUserLatLong)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)))

            val addedCircleOpacity = ColorUtils.addOpacityToKidOrUserCircleColor("#0B26FB")

            val currentUserCircle = CircleOptions()
                    .center(currentUserLatLong)
                    .radius(200.0)
                    .fillColor(Color.parseColor(addedCircleOpacity))
                    .strokeWidth(5f)
                    .strokeColor(Color.TRANSPARENT)

            userSimpleCircle = this.map?.addCircle(currentUserCircle)
            userAnimatedCircle = this.map?.addCircle(currentUserCircle)
        } else {
            animateCamera(currentUserLatLong)
        }

        // Applied on every call, so the first fix and later ones end with the same positions.
        userMarker?.position = currentUserLatLong
        userSimpleCircle?.center = currentUserLatLong
        userAnimatedCircle?.center = currentUserLatLong

        AnimationUtils.animateCircleOnMap(userAnimatedCircle)

        // Resumes a navigation that was waiting for the user's location.
        checkIfFindDistanceIsPressed()
    }

    //Kid and Places Markers
    fun processKidsMarkers(kidsList: List<ChildDTO>) {
        kidsList.forEach {
            if (addedToMapKidsMarkersMap.containsKey(it.id)) {
                updateKidMarker(it)
            } else {
                generateKidMarker(it)
            }
        }
    }

    fun processPlacesMarkers(placesList: List<PlaceItemDTO>) {
        placesList.forEach {
            addPlaceMarker(it)
        }
    }

    /**
     * Without a photo the marker is drawn at once from the name; with one, Glide loads it
     * asynchronously and the marker is added in the callback. A failed load adds nothing, so the
     * next refresh tries again.
     */
    fun generateKidMarker(kidItem: ChildDTO) {
        val kidMarkerColor = kidItem.cardColor

        if (TextUtils.isEmpty(kidItem.photo)) {
            val markerBitmap = BitmapUtils.drawKidMarkerWithTextIcon(kidMarkerColor, context!!, kidItem.name)
            addKidMarker(markerBitmap, kidMarkerColor!!, kidItem)
        } else {
            Glide.with(App.applicationContext())
                    .asBitmap()
                    .load(kidItem.photo)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(DimensionUtils.dpFromPx(App.applicationContext(), 440f).toInt())))
                    .into(object : CustomTarget<Bitmap?>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                            val markerBitmap = BitmapUtils.drawKidMarker(context!!, resource)
                            addKidMarker(markerBitmap, kidMarkerColor!!, kidItem)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}

                        override fun onLoadFailed(errorDrawable: Drawable?) {}
                    })
        }

    }

    /**
     * newPosition must be a valid index; a kid without coordinates leaves the camera and
     * lastActionedKidPosition unchanged.
     */
    fun onKidCardsScrolled(newPosition: Int) {
        if (kidsList.isNotEmpty()) {
            val kid = kidsList[newPosition]
            if (kid.latitude != null && kid.longitude != null) {
                animateCamera(LatLng(kid.latitude!!, kid.longitude!!))

                lastActionedKidPosition = newPosition

                showLastMarkerFirst()
            }
        }
    }

    /**
     * Removing and adding the marker and static circle again puts them above the others on the
     * map; the animated circle is not re-added.
     */
    private fun showLastMarkerFirst() {
        val kid = kidsList[lastActionedKidPosition]

        if (addedToMapKidsMarkersMap.containsKey(kid.id)) {
            addedToMapKidsMarkersMap[kid.id]?.remove()
            val newMarkerOnTop = this.map?.addMarker(addedToMapKidsMarkerOptionsMap[kid.id])
            if (newMarkerOnTop != null) {
                addedToMapKidsMarkersMap[kid.id] = newMarkerOnTop
            }

            addedToMapKidsSimpleCirclesMap[kid.id]?.remove()
            val newCircleOnTop = this.map?.addCircle(addedToMapKidsSimpleCircleOptionsMap[kid.id])
            if (newCircleOnTop != null) {
                addedToMapKidsSimpleCirclesMap[kid.id] = newCircleOnTop
            }
        }
    }

    fun onKidMarkerClicked(marker: Marker) {
        // containsValue scans every kid marker, so place and user markers fall through and are
        // ignored.
        if (addedToMapKidsMarkersMap.containsValue(marker)) {
            animateCamera(marker.position)

            // The key found by value selects which kid's animated circle pulses.
            val key = HashMapUtils.getKeyByValue(addedToMapKidsMarkersMap, marker)
            AnimationUtils.animateCircleOnMap(addedToMapKidsAnimatedCirclesMap[key])
        }
    }

    fun updateKidMarker(kidItem: ChildDTO) {
        // Without coordinates, the existing marker and circles stay where they were. The stored
        // options move too, so showLastMarkerFirst adds them again at the new position.
        if (kidItem.latitude != null && kidItem.longitude != null) {
            val position = LatLng(kidItem.latitude!!, kidItem.longitude!!)
            addedToMapKidsMarkersMap[kidItem.id]?.position = position
            addedToMapKidsMarkerOptionsMap[kidItem.id]?.position(position)
            addedToMapKidsSimpleCirclesMap[kidItem.id]?.center = position
            addedToMapKidsSimpleCircleOptionsMap[kidItem.id]?.center(position)
            addedToMapKidsAnimatedCirclesMap[kidItem.id]?.center = position
        }
    }

    /**
     * A kid without coordinates stores nothing, which makes processKidsMarkers call
     * generateKidMarker again on the next refresh.
     */
    private fun addKidMarker(markerBitmap: Bitmap, color: String, kidItem: ChildDTO) {
        if (kidItem.latitude != null && kidItem.longitude != null) {
            val kidLatLng = LatLng(kidItem.latitude!!, kidItem.longitude!!)

            val markerOptions = MarkerOptions()
                    .position(kidLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
            val marker = this.map?.addMarker(markerOptions)

            // The circle fill takes the kid's card colour with added opacity.
            val addedCircleOpacity = ColorUtils.addOpacityToKidOrUserCircleColor(color)

            val currentKidCircle = CircleOptions()
                    .center(kidLatLng)
                    .radius(200.0)
                    .fillColor(Color.parseColor(addedCircleOpacity))
                    .strokeWidth(5f)
                    .strokeColor(Color.TRANSPARENT)

            val simpleCircle = this.map?.addCircle(currentKidCircle)
            val animatedCircle = this.map?.addCircle(currentKidCircle)

            marker?.position = kidLatLng
            simpleCircle?.center = kidLatLng
            animatedCircle?.center = kidLatLng

            // The options are stored as well, since showLastMarkerFirst rebuilds shapes from them.
            addedToMapKidsMarkerOptionsMap[kidItem.id] = markerOptions
            addedToMapKidsMarkersMap[kidItem.id] = marker!!

            addedToMapKidsSimpleCircleOptionsMap[kidItem.id] = currentKidCircle
            addedToMapKidsSimpleCirclesMap[kidItem.id] = simpleCircle!!

            addedToMapKidsAnimatedCirclesMap[kidItem.id] = animatedCircle!!
        }
    }

    /**
     * Place markers are not kept in any map, so they are never moved, removed or matched by
     * onKidMarkerClicked.
     */
    private fun addPlaceMarker(placeItem: PlaceItemDTO) {
        val placeLatLng = LatLng(placeItem.latitude, placeItem.longitude)

        this.map?.addMarker(MarkerOptions().position(placeLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                BitmapUtils.drawPlaceMarker(App.applicationContext(),
                                        placeItem.icon)
                        )
                        )
                )
    }

    private fun animateCamera(position: LatLng) {
        // Every camera move in this class uses zoom level 14.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 14f)
        this.map?.animateCamera(cameraUpdate)
    }

    //Reloads the kid list when the update broadcast arrives
    private val updateKidsListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            getChildList(true)
        }
    }

    fun checkIfFindDistanceIsPressed() {
        // An empty string means nothing is waiting.
        if (!pendingDestination.isNullOrEmpty())
            controlNavigationToGoogleMaps(pendingDestination)
    }

    /**
     * The destination is kept in pendingDestination while the user's location is unknown. Without
     * permission it stays pending, and setUserMarker resumes it once a fix arrives. With GPS off
     * it is dropped and location settings open instead.
     */
    fun controlNavigationToGoogleMaps(destination: String) {
        // Stored first, so every path below starts from the new destination.
        pendingDestination = destination

        if (userMarker == null) {
            if (LocationUtils.hasLocationPermission(context)) {
                if (!LocationUtils.isGpsStatusOn(context)) {
                    pendingDestination = ""
                    navigateToGps(context)
                }
            } else {
                requestPermission()
            }

            return
        }

        navigateToGoogleMapsApp(destination)
        pendingDestination = ""

    }

    private fun navigateToGps(context: Context?) {
        context?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * The source is the user marker's position as "latitude,longitude", for example 43.2,76.9; the
     * destination string is appended as it is.
     */
    private fun navigateToGoogleMapsApp(destination: String) {
        val sourceCoordinates = "${userMarker?.position?.latitude}," + "${userMarker?.position?.longitude}"
        val directionIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?" +
                        "saddr=" +
                        sourceCoordinates +
                        "&daddr=" +
                        destination
                ))
        context?.startActivity(directionIntent)
    }


    /**
     * Sends the kid of the last card scrolled to with coordinates, index 0 if none; kidsList must
     * not be empty.
     */
    fun sendSignalClicked() {
        val kidItem = kidsList[lastActionedKidPosition]

        signalProcessLiveData.postValue(kidItem)
    }
}
