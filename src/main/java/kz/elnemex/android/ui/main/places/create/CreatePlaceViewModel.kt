/*
 * Builds a new place from a location passed in the screen's arguments and lets the user pick its
 * icon before saving it. The view reads the results from the LiveData fields. onViewCreated must
 * run first: it fills the pending item that onPlaceIconChanged and createPlace both read and
 * change. createPlace sends the item to the repository on the io scheduler and handles the reply
 * on the main thread. It then shows loading, reports an error or navigates back.
 */
package kz.elnemex.android.ui.main.places.create

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.common.response_models.CreatePlaceItem
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.utils.PlaceUtils

class CreatePlaceViewModel(val preferences: Preference,
                           val placesRepository: PlaceRepository) : BaseViewModel() {

    val goBackToPlacesListLiveData = MutableLiveData<Any>()

    val showLoadingLiveData = MutableLiveData<Any>()
    val hideLoadingLiveData = MutableLiveData<Any>()
    val showErrorMessageLiveData = MutableLiveData<String>()

    val initPlacesIconsLiveData = MutableLiveData<List<Int>>()

    val changePlaceIconInMapLiveData = MutableLiveData<Int>()
    val setPlaceCoordinatesInMapLiveData = MutableLiveData<LatLng>()
    private val placesIcons = PlaceUtils.getPlacesIcons()

    /**
     * Set only when the arguments contain "EXTRA_CREATE_PLACE"; otherwise onPlaceIconChanged and
     * createPlace throw UninitializedPropertyAccessException.
     */
    private lateinit var preCreatePlaceItem: PlaceItemDTO

    fun onViewCreated(arguments: Bundle) {
        // The map gets the first icon of the list even when no place item is passed in.
        changePlaceIconInMapLiveData.postValue(placesIcons.first())

        if (arguments.containsKey("EXTRA_CREATE_PLACE")) {
            preCreatePlaceItem = arguments.getSerializable("EXTRA_CREATE_PLACE") as PlaceItemDTO

            // New places start with the "area" icon
            preCreatePlaceItem.icon = "area"

            setPlaceCoordinatesInMapLiveData.postValue(LatLng(preCreatePlaceItem.latitude, preCreatePlaceItem.longitude))
        }

        initPlacesIconsLiveData.postValue(placesIcons)
    }

    fun onPlaceIconChanged(iconId: Int) {
        preCreatePlaceItem.icon = PlaceUtils.getIconNameFromSource(iconId)
        // Uses a direct value assignment rather than postValue, so this must be called on the main
        // thread.
        changePlaceIconInMapLiveData.value = iconId
    }

    fun createPlace(placeName: String) {
        // The same party id goes both into the request item and as the repository's separate
        // argument.
        val partyId = preferences.parentDefaultPartyId
        // Coordinates are sent as their Double string form, for example 43.25 becomes "43.25".
        val latitude = preCreatePlaceItem.latitude.toString()
        val longitude = preCreatePlaceItem.longitude.toString()
        val radius = preCreatePlaceItem.radius
        val address = preCreatePlaceItem.address
        val iconName = preCreatePlaceItem.icon

        val item = CreatePlaceItem(placeName, latitude, longitude, radius, address, partyId, iconName)
        // Logged before the request, so it counts presses whatever the server later answers.
        AnalyticsManager.placeCreatedButtonPressed(placeName, item.radius.toString())
        placesRepository.createPlace(partyId, item)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleCallBackWrapper<Unit>() {
                override fun onSubscribe(d: Disposable) {
                    showLoadingLiveData.postValue(Any())
                }

                override fun onResult(response: BaseResponse<Unit>) {
                    // A response code of 0 means success; any other code shows the server's
                    // message.
                    if (response.code == 0) {
                        hideLoadingLiveData.postValue(Any())
                        goBackToPlacesListLiveData.postValue(Any())
                    } else {
                        showErrorMessageLiveData.postValue(response.message)
                    }
                }

                override fun onError() {
                    // A transport or parsing failure shows one generic localized message instead
                    // of the server text.
                    showErrorMessageLiveData.postValue(App.applicationContext().getString(R.string.something_went_wrong))
                }

            })
    }
}
