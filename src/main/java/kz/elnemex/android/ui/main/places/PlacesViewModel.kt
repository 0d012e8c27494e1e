/*
 * Runs the places screen: each user action checks stored preferences and either goes ahead or asks
 * the view to show the subscription prompt, and every outcome reaches the view through the
 * LiveData fields. onViewCreated first fills the adapter with two placeholder entries, then shows
 * a one-time create-place suggestion, then loads the party's places from the repository. The
 * options dialog gets this object as its listener, so edit and delete choices come back here, and
 * a successful delete reloads the list. Fetch subscriptions are collected and disposed of when the
 * view model is cleared.
 */
package kz.elnemex.android.ui.main.places

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.ui.dialogs.place_options.PlaceOptionsActionListener
import kz.elnemex.android.utils.DialogUtils

class PlacesViewModel(
    val preference: Preference,
    val placesRepository: PlaceRepository
) : BaseViewModel(), PlaceOptionsActionListener {

    // ------------------------- SINGLE LIVE EVENTS ------------------------- //

    val showSubscriptionSingleLiveEvent = SingleLiveEvent<Any>()
    val navigateToCreatePlaceSingleLiveEvent = SingleLiveEvent<Any>()

    // ------------------------- LIVE DATA ------------------------- //

    var showLoadingLiveData = MutableLiveData<Any>()
    var hideLoadingLiveData = MutableLiveData<Any>()
    val showErrorMessageLiveData = MutableLiveData<String>()
    var inflatePlacesListLiveData = MutableLiveData<List<PlaceItemDTO>>()
    var initPlacesAdapterLiveData = MutableLiveData<List<PlaceItemDTO>>()
    /**
     * This is a SingleLiveEvent despite its LiveData suffix, so the animation request goes to one
     * observer delivery only and is not replayed on re-subscription.
     */
    var startCreatePlaceSuggestionAnimationLiveData = SingleLiveEvent<Any>()
    var moveCameraToPlaceLiveData = MutableLiveData<LatLng>()
    var setPlaceMarkerLiveData = MutableLiveData<PlaceItemDTO>()
    var showPlaceOptionsDialogLiveData = SingleLiveEvent<DialogFragment>()
    var navigateToPreEditPlaceLiveData = SingleLiveEvent<PlaceItemDTO>()

    /** Places fetches still running; disposed when the view model is cleared. */
    private val disposables = CompositeDisposable()

    // ------------------------- EVENTS ------------------------- //

    fun onViewCreated() {
        initDefaultPlaceVariantsList()
        // The flag is written right after the event is posted, so later calls with the same stored
        // preference skip the animation.
        if (!preference.isCreatePlaceSuggestionShown()) {
            startCreatePlaceSuggestionAnimationLiveData.postValue(Any())
            preference.setIsCreatePlacesSuggestionShown(true)
        }
        getPlaces()
    }

    /**
     * Without an active subscription, no camera move or marker is posted, and only the
     * subscription prompt is shown.
     */
    fun onPlaceItemSelected(placeItem: PlaceItemDTO) {
        if (preference.isSubscriptionActive()) {
            moveCameraToPlaceLiveData.postValue(
                LatLng(placeItem.latitude, placeItem.longitude)
            )
            setPlaceMarkerLiveData.postValue(placeItem)
        } else {
            showSubscriptionSingleLiveEvent.postValue(Any())
        }
    }

    // PlaceOptionsDialog Events

    fun onPlaceOptionsClicked(placeItem: PlaceItemDTO) {
        if (preference.isSubscriptionActive()) {
            // Passing this view model as the listener routes the dialog's edit and delete choices
            // to onEditPlace and onDeletePlace below.
            val placeOptionsDialog = DialogUtils.placeOptionsDialog(this, placeItem)
            showPlaceOptionsDialogLiveData.postValue(placeOptionsDialog)
        } else {
            showSubscriptionSingleLiveEvent.postValue(Any())
        }
    }

    override fun onEditPlace(placeItem: PlaceItemDTO) {
        navigateToPreEditPlaceLiveData.postValue(placeItem)
    }

    fun onCreatePlaceButtonPressed() {
        if (preference.isSubscriptionActive()) {
            navigateToCreatePlaceSingleLiveEvent.postValue(Any())
        } else {
            showSubscriptionSingleLiveEvent.postValue(Any())
        }
    }

    override fun onDeletePlace(placeItem: PlaceItemDTO) {
        // A code of 0 counts as success; any other code logs a failed delete to analytics and
        // shows the server's message.
        placesRepository.deletePlace(preference.parentDefaultPartyId, placeItem.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<Unit>() {
                override fun onResult(response: BaseResponse<Unit>) {
                    if (response.code == 0) {
                        AnalyticsManager.placeDeleteButtonPressed(true)
                        // On success the list is fetched again rather than edited in place, so the
                        // loading indicator shown for the delete is hidden when that fetch
                        // returns.
                        getPlaces()
                    } else {
                        AnalyticsManager.placeDeleteButtonPressed(false)
                        showErrorMessageLiveData.postValue(response.message)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    showLoadingLiveData.postValue(Any())
                }

                // The transport failure carries no server message, so a generic string from
                // resources is shown instead.
                override fun onError() {
                    AnalyticsManager.placeDeleteButtonPressed(false)
                    showErrorMessageLiveData.postValue(
                        App.applicationContext().getString(R.string.something_went_wrong)
                    )
                }

            })
    }

    // ------------------------- API ------------------------- //

    private fun getPlaces() {
        val partyId = preference.parentDefaultPartyId
        placesRepository.getPlaces(partyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<List<PlaceItemDTO>>() {
                override fun onResult(response: BaseResponse<List<PlaceItemDTO>>) {
                    hideLoadingLiveData.postValue(Any())
                    // A non-zero code hides the loading indicator but leaves the current list
                    // unchanged and posts no error message.
                    if (response.code == 0) {
                        inflatePlacesListLiveData.postValue(
                            response.data
                        )
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // Keeping the subscription here lets onCleared dispose of a fetch that is
                    // still running, so its result never reaches a finished screen.
                    disposables.add(d)
                    showLoadingLiveData.postValue(Any())
                }

                // A failed fetch only hides the loading indicator; the previous list stays and no
                // message is posted.
                override fun onError() {
                    hideLoadingLiveData.postValue(Any())
                }
            })
    }

    override fun onCleared() {
        // clear() disposes of the collected subscriptions but keeps the container usable, before
        // the base class does its own cleanup.
        disposables.clear()
        super.onCleared()
    }

    // ------------------------- PRIVATE METHODS ------------------------- //

    private fun initDefaultPlaceVariantsList() {
        // The adapter starts with two fixed entries labelled "home" and "school". Their other
        // string fields are empty and their coordinates are 0.0, 0.0, so they hold no location
        // until real data arrives through inflatePlacesListLiveData.
        initPlacesAdapterLiveData.postValue(
            arrayListOf(
                PlaceItemDTO(
                    "",
                    "home",
                    "",
                    0.0,
                    0.0
                ),
                PlaceItemDTO(
                    "",
                    "school",
                    "",
                    0.0,
                    0.0
                )
            )
        )
    }
}
