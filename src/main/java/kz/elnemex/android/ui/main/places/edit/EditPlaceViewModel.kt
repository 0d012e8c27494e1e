/*
 * Loads the place passed in a Bundle and pushes its icon, the icon list with the current
 * selection, its coordinates and its details to the view through LiveData. It lets the user change
 * the icon and then sends the edited place to the repository. onViewCreated must run with the
 * place argument before onPlaceIconChanged or updatePlace. Both read the lateinit
 * preEditPlaceItem, and reading it before it is set throws. updatePlace works on the io scheduler,
 * delivers on the main thread, and reports loading, success or an error through separate LiveData.
 */
package kz.elnemex.android.ui.main.places.edit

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
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.common.response_models.UpdatePlaceItem
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.utils.PlaceUtils

/**
* Этот класс выполняет следующие функции:
* - установку информации местоположения в карте на основе аргументов, полученных от предыдущего фрагмента
* - обновление информации о местоположении в репозитории и обратной связи при ошибках
* */
class EditPlaceViewModel(
    val preferences: Preference,
    val placesRepository: PlaceRepository
) : BaseViewModel() {

    /**
     * Holds the place being edited. onPlaceIconChanged changes its icon, and updatePlace builds
     * the request from its fields.
     */
    private lateinit var preEditPlaceItem: PlaceItemDTO

    val goBackToPlacesListLiveData = MutableLiveData<Any>()
    val showLoadingLiveData = MutableLiveData<Any>()
    val hideLoadingLiveData = MutableLiveData<Any>()
    val showErrorMessageLiveData = MutableLiveData<String>()
    /**
     * Pairs the full icon list with the index of the current icon, so the picker can preselect it.
     */
    val initPlacesIconsLiveData = MutableLiveData<Pair<List<Int>, Int>>()
    val changePlaceIconInMapLiveData = MutableLiveData<Int>()
    val setPlaceCoordinatesInMapLiveData = MutableLiveData<LatLng>()
    val setPlaceInfoLiveData = MutableLiveData<PlaceItemDTO>()
    private val placesIcons = PlaceUtils.getPlacesIcons()


    /**
     * Выполнение настройки карты на основе аргументов, полученных от предыдущего фрагмента,
     * а также значка маркера.
     * */
    fun onViewCreated(arguments: Bundle) {
        // Without this key nothing is posted and preEditPlaceItem stays uninitialized.
        if (arguments.containsKey("EXTRA_EDIT_PLACE")) {
            preEditPlaceItem =
                arguments.getSerializable("EXTRA_EDIT_PLACE") as PlaceItemDTO
            changePlaceIconInMapLiveData.postValue(PlaceUtils.getIconByKey(preEditPlaceItem.icon))
            // The stored icon key is mapped to a resource, which is then located in placesIcons.
            // If it is the third entry the index is 2, and if it is absent indexOf gives -1.
            initPlacesIconsLiveData.postValue(
                Pair(
                    placesIcons,
                    placesIcons.indexOf(PlaceUtils.getIconByKey(preEditPlaceItem.icon))
                )
            )
            setPlaceCoordinatesInMapLiveData.postValue(
                LatLng(
                    preEditPlaceItem.latitude,
                    preEditPlaceItem.longitude
                )
            )
            setPlaceInfoLiveData.postValue(preEditPlaceItem)
        }
    }

    /** Получение выбранного обновленного значка маркера местоположения и его установка на карте. */
    fun onPlaceIconChanged(iconId: Int) {
        // Stores the icon name derived from the resource id, so a later updatePlace sends the new
        // icon. The map value is set directly, which requires the main thread.
        preEditPlaceItem.icon = PlaceUtils.getIconNameFromSource(iconId)
        changePlaceIconInMapLiveData.value = iconId
    }

    /** Обновление информации о местоположении на сервере и отображение ошибок в ответе. */
    fun updatePlace(placeName: String) {
        val partyId = preferences.parentDefaultPartyId
        // Coordinates and radius are sent as strings, and the name comes from the argument rather
        // than from the stored item.
        val updatePlaceItem = UpdatePlaceItem(
            preEditPlaceItem.icon,
            preEditPlaceItem.address,
            preEditPlaceItem.latitude.toString(),
            preEditPlaceItem.longitude.toString(),
            partyId,
            preEditPlaceItem.radius.toString(),
            placeName,
            preEditPlaceItem.id
        )
        // placeId is taken from the built item, which is the stored item's id.
        placesRepository.updatePlace(
            partyId,
            updatePlaceItem.placeId,
            updatePlaceItem
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<Unit>() {
                override fun onSubscribe(d: Disposable) {
                    showLoadingLiveData.postValue(Any())
                }

                override fun onResult(response: BaseResponse<Unit>) {
                    // Code 0 counts as success, which hides loading and returns to the list. Any
                    // other code posts the server's message.
                    if (response.code == 0) {
                        hideLoadingLiveData.postValue(Any())
                        goBackToPlacesListLiveData.postValue(Any())
                    } else {
                        showErrorMessageLiveData.postValue(response.message)
                    }
                }

                // Shows a generic message from app resources, not the failure's details.
                override fun onError() {
                    showErrorMessageLiveData
                        .postValue((App.applicationContext()
                            .getString(R.string.something_went_wrong)))
                }
            })
    }
}
