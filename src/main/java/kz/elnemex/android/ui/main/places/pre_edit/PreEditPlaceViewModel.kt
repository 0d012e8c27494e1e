/*
 * Holds the place being pre-edited, looks up the address of map positions, and emits the finished
 * place. onViewCreated reads the place from the arguments. getAddressOfPickedPlace records the
 * position and starts a geocode request, posting either the address or an error text.
 * onNextBtnPressed writes the address, radius and last position into the place and posts it for
 * navigation. Only the newest geocode request is kept, and onCleared disposes it.
 */
package kz.elnemex.android.ui.main.places.pre_edit

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.CommonInfoInteractor
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.models.GeoCodeDTO
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.network.repositories.GeoCodeRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent

class PreEditPlaceViewModel constructor(
    val geoCodeRepository: GeoCodeRepository,
    val commonInfoInteractor: CommonInfoInteractor
) :
    BaseViewModel() {


    var setPickedPlaceAddressLiveData: MutableLiveData<String> = MutableLiveData()
    var showErrorMessageLiveData: MutableLiveData<String> = MutableLiveData()
    val navigateToEditPlaceLiveData = SingleLiveEvent<PlaceItemDTO>()
    var setPlaceDataLiveData: MutableLiveData<PlaceItemDTO> = MutableLiveData()

    /**
     * Last camera target sent for geocoding. It stays null until the first camera idle, and while
     * null the place keeps its stored coordinates.
     */
    private var lastPickedPlace: LatLng? = null
    /**
     * Set only when the arguments contain EXTRA_PRE_EDIT_PLACE. onNextBtnPressed reads it, so
     * onViewCreated must have found that key first.
     */
    private lateinit var placeItem: PlaceItemDTO
    /** The latest geocode request; a newer one or clearing the view model disposes it. */
    private var geoCodeDisposable: Disposable? = null

    fun onViewCreated(arguments: Bundle) {
        if (arguments.containsKey("EXTRA_PRE_EDIT_PLACE")) {
            placeItem =
                arguments.getSerializable("EXTRA_PRE_EDIT_PLACE") as PlaceItemDTO

            setPlaceDataLiveData.postValue(placeItem)
        }
    }

    /**
     * Call API to get address of place in which map pointer pointing
     */
    fun getAddressOfPickedPlace(latLng: LatLng) {
        lastPickedPlace = latLng

        // Coordinates go as decimal strings, together with the locale from commonInfoInteractor
        // under the language key.
        val params = HashMap<String, String>()
        params["latitude"] = latLng.latitude.toString()
        params["longitude"] = latLng.longitude.toString()
        params["language"] = commonInfoInteractor.getLocale()
        geoCodeRepository.getGeoCode(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<GeoCodeDTO>() {
                override fun onResult(response: BaseResponse<GeoCodeDTO>) {
                    // A code of 0 is success, and any other code shows the server's own message as
                    // the error.
                    if (response.code == 0) {
                        setPickedPlaceAddressLiveData.postValue(response.data.address)
                    } else {
                        showErrorMessageLiveData.postValue(response.message)
                    }
                }

                // The address text keeps its previous value, so the failure is told.
                override fun onError() {
                    showErrorMessageLiveData.postValue(App.applicationContext().getString(R.string.something_went_wrong))
                }

                // An older request still running would overwrite this position's address.
                override fun onSubscribe(d: Disposable) {
                    geoCodeDisposable?.dispose()
                    geoCodeDisposable = d
                }
            })
    }

    fun onNextBtnPressed(radius: Int, address: String) {
        // The place object is changed in place, and that same instance is posted for navigation.
        placeItem.address = address
        placeItem.radius = radius
        lastPickedPlace?.let {
            placeItem.latitude = it.latitude
            placeItem.longitude = it.longitude
        }

        navigateToEditPlaceLiveData.postValue(placeItem)
    }

    override fun onCleared() {
        // Disposing stops a pending request from posting to LiveData after the view model is gone.
        geoCodeDisposable?.dispose()
        super.onCleared()
    }
}
