/*
 * Holds the state of picking a place: the last camera centre, the pending geocode request for its
 * address, and the PlaceItemDTO that Next fills and emits for navigation. Addresses and error
 * texts are posted to LiveData that the fragment observes. Navigation goes out through a
 * SingleLiveEvent. At most one geocode request is kept alive, because each new subscription
 * disposes the previous one, and onCleared disposes the last.
 */
package kz.elnemex.android.ui.main.places.pre_create

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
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

class PreCreatePlaceViewModel(val geoCodeRepository: GeoCodeRepository, val commonInfoInteractor: CommonInfoInteractor) : BaseViewModel() {

    var setPickedPlaceAddressLiveData = MutableLiveData<String>()
    var showErrorMessageLiveData = MutableLiveData<String>()
    val navigateToCreatePlaceLiveData = SingleLiveEvent<PlaceItemDTO>()

    /**
     * Set only by onViewCreated; calling onNextBtnPressed before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var placeItem: PlaceItemDTO
    /**
     * Updated before the request is sent, so after a failed lookup the coordinates are newer than
     * the address on screen.
     */
    private var lastPickedPlace: LatLng? = null
    /** The latest geocode request; a newer one or clearing the view model disposes it. */
    private var geoCodeDisposable: Disposable? = null

    fun onViewCreated() {
        placeItem = PlaceItemDTO()
    }

    fun getAddressOfPickedPlace(latLng: LatLng) {
        lastPickedPlace = latLng
        val map = HashMap<String, String>()
        map["latitude"] = latLng.latitude.toString()
        map["longitude"] = latLng.longitude.toString()
        map["language"] = commonInfoInteractor.getLocale()
        // The request runs on the IO scheduler, and its results are delivered on the main thread.
        geoCodeRepository.getGeoCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<GeoCodeDTO>() {
                    // A failed request leaves the address text at its previous value, and says so.
                    override fun onError() {
                        showErrorMessageLiveData.postValue(App.applicationContext().getString(R.string.something_went_wrong))
                    }

                    override fun onResult(response: BaseResponse<GeoCodeDTO>) {
                        // Code 0 is the success case; any other code shows the server's message
                        // instead of an address.
                        if (response.code == 0) {
                            setPickedPlaceAddressLiveData.postValue(response.data.address)
                        } else {
                            showErrorMessageLiveData.postValue(response.message)
                        }
                    }

                    // An older request still running would overwrite this position's address.
                    override fun onSubscribe(disposable: Disposable) {
                        geoCodeDisposable?.dispose()
                        geoCodeDisposable = disposable
                    }

                })
    }

    /**
     * Reuses one DTO instance across presses. If the camera never reported a position, latitude
     * and longitude keep whatever values the DTO was created with.
     */
    fun onNextBtnPressed(radius: Int, address: String) {
        placeItem.apply {
            this.address = address
            this.radius = radius
            lastPickedPlace?.latitude?.let {
                this.latitude = it
            }
            lastPickedPlace?.longitude?.let {
                this.longitude = it
            }
        }
        navigateToCreatePlaceLiveData.postValue(placeItem)
    }

    override fun onCleared() {
        // Stops a pending lookup so it cannot post to LiveData after the view model is gone.
        geoCodeDisposable?.dispose()
        super.onCleared()
    }
}
