/*
 * Loads a child's trails for one day and turns them into the list a map screen draws.
 * onViewCreated reads the child and asks for today's trails. getKidTrails fetches them on an IO
 * thread; if any arrive, getPlaces fetches the parent's saved places, and getOnlyPoints then
 * builds the result on the main thread. Each trail gets start and end times, addresses and a
 * coordinate string, and an endpoint whose place id matches a saved place takes that place's title
 * and icon. onViewCreated must run first, since it sets the lateinit child and lists.
 */
package kz.elnemex.android.ui.trails

import android.content.Context
import android.os.Bundle

import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.CommonInfoInteractor
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.models.BaseTrailsDTO
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.common.models.Points
import kz.elnemex.android.common.models.TrailsDTO
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.network.repositories.TrailsRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.utils.DateTimeUtils

class TrailsViewModel(
    val commonInfoInteractor: CommonInfoInteractor,
    val trailsRepository: TrailsRepository,
    val placeRepository: PlaceRepository,
    val preference: Preference
) : BaseViewModel() {

    /**
     * Gets the finished list once per load: element zero is the whole-day marker and the trails
     * follow it.
     */
    var trailsLiveData: SingleLiveEvent<List<BaseTrailsDTO>> = SingleLiveEvent()
    /**
     * Fired with a throwaway value when the day has no trails or the trails request fails; only
     * the event matters.
     */
    var showNoTrailsLiveData: SingleLiveEvent<Any> = SingleLiveEvent()
    /**
     * Set in onViewCreated; reading these earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var child: ChildDTO
    private lateinit var trails: ArrayList<TrailsDTO>
    private lateinit var places: ArrayList<PlaceItemDTO>
    /** The trails or places request of the day picked last; picking another day disposes it. */
    private var request: Disposable? = null

    fun onViewCreated(context: Context, arguments: Bundle) {
        // The arguments must hold a ChildDTO under this key, or the cast throws.
        child = arguments.getSerializable("EXTRA_CHILD") as ChildDTO
        trails = arrayListOf()
        places = arrayListOf()
        getKidTrails(DateTimeUtils.getTimeStamp())

        AppsFlyerLib.getInstance().trackEvent(context, "routes_screen_shown", null)
        Amplitude.getInstance().logEvent("routes_screen_shown")
    }

    fun getKidTrails(dateInMilliSecond: Long) {
        // Disposing the last day's request and clearing first mean picking another day replaces the
        // list rather than adding to it.
        request?.dispose()
        trails.clear()

        val map = HashMap<String, Any>()
        // The bounds are sent as whole seconds, so a start of day at 86400000 ms goes out as
        // "86400".
        map["from"] = (DateTimeUtils.getStartOfDayInMillis(dateInMilliSecond) / 1000).toString()
        map["to"] = (DateTimeUtils.getEndOfDayInMillis(dateInMilliSecond) / 1000).toString()
        val parentId = preference.parentDefaultPartyId
        trailsRepository.getKidTrailsInformation(
            parentId,
            child.id, map
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<List<TrailsDTO>>() {
                override fun onResult(response: BaseResponse<List<TrailsDTO>>) {
                    // A failed answer carries no list and shows as a day without trails.
                    if (response.isResponseSuccessful) trails.addAll(response.data)
                    if (trails.isEmpty()) {
                        showNoTrailsLiveData.postValue(Any())
                    } else {
                        getPlaces()
                    }
                }

                override fun onError() {
                    showNoTrailsLiveData.postValue(Any())
                }

                override fun onSubscribe(d: Disposable) {
                    // Stored so that the next call to getKidTrails can dispose it.
                    request = d
                }
            })
    }

    private fun getPlaces() {
        val parentId = preference.parentDefaultPartyId
        placeRepository.getPlaces(parentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<List<PlaceItemDTO>>() {
                override fun onResult(response: BaseResponse<List<PlaceItemDTO>>) {
                    // Without places the trails still show, with their addresses.
                    if (response.isResponseSuccessful) places.addAll(response.data)
                    getOnlyPoints()
                }

                override fun onError() {
                    getOnlyPoints()
                }

                override fun onSubscribe(d: Disposable) {
                    // The places request takes over the same slot, so picking a new day also
                    // cancels a places load that is still running.
                    request = d
                }
            })
    }

    private fun getOnlyPoints() {
        val pointList = arrayListOf<BaseTrailsDTO>()
        val finalPointList = arrayListOf<BaseTrailsDTO>()
        var pointsForFullDay = ""
        var firstPoint: TrailsDTO? = null
        // Trails that are places do not advance the counter, so a place shares the next trail's
        // index: for trails A, place B, C, the indices are 1, 2, 2.
        var iconIndex = 1
        trails.forEach {
            // Only the first "point" entry is processed, later ones are skipped
            if (it.type == "point") {
                if (firstPoint != null) return@forEach
                firstPoint = it
            }
            val pointDTO = controlTrailsItem(it)
            if (pointDTO != null) {
                // The whole-day string joins every kept trail's coordinates in list order.
                pointsForFullDay += pointDTO.pointsForMap
                it.iconIndex = iconIndex
                pointList.add(pointDTO)

                if (!pointDTO.isPlace)
                    iconIndex++
            }
        }
        if (pointList.isEmpty() && firstPoint != null) {
            controlTrailsItem(firstPoint as TrailsDTO)
        }

        // The marker is a blank BaseTrailsDTO whose only field set here is the whole-day
        // coordinate string.
        val mainMarker = BaseTrailsDTO()
        mainMarker.pointsForFullDay = pointsForFullDay
        finalPointList.add(mainMarker)
        finalPointList.addAll(pointList)
        trailsLiveData.postValue(finalPointList)
    }

    /**
     * Needs at least one point, because first() throws on an empty list. The first point fills the
     * from fields, and the last point fills the to fields.
     */
    private fun controlTrailsItem(
        trail: TrailsDTO
    ): BaseTrailsDTO? {
        trail.pointsForMap = getPointsForDrawRoutes(trail.points)
        val fromDuration = trail.points.first().duration
        val fromTimestamp = trail.points.first().timestamp
        val fromAddress = trail.points.first().address
        trail.fromAddress = fromAddress
        trail.fromDuration = fromDuration
        trail.fromTimestamp = fromTimestamp
        // A timestamp of 1000 with a duration of 300 gives an interval of 700.
        trail.fromInterval = fromTimestamp - fromDuration
        trail.from = fromTimestamp

        // With a single point, the to fields keep whatever values they already had.
        if (trail.points.size > 1) {
            val toDuration = trail.points[trail.points.size - 1].duration
            val toTimestamp = trail.points[trail.points.size - 1].timestamp
            val toAddress = trail.points[trail.points.size - 1].address
            trail.toAddress = toAddress
            trail.toDuration = toDuration
            trail.toTimestamp = toTimestamp
            trail.toInterval = toTimestamp - toDuration
            trail.to = toTimestamp - toDuration
        }

        // Only trails whose first point carries place ids go through the place lookup.
        return if (trail.points.first().placeIdList.isEmpty()) {
            trail
        } else {
            findPlacesFromPoints(trail, places)
        }
    }

    /**
     * Builds a pipe-led string: latitude 1.5 and longitude 2.5, then 3.5 and 4.5, give
     * "|1.5,2.5|3.5,4.5".
     */
    private fun getPointsForDrawRoutes(points: List<Points>): String {
        var pointString = ""
        points.forEach {
            pointString += "|" + it.latitude + "," + it.longitude
        }
        return pointString
    }

    fun findPlacesFromPoints(trail: TrailsDTO, places: List<PlaceItemDTO>): BaseTrailsDTO? {
        // Needs a non-empty place id list on the first point, which controlTrailsItem checks
        // before calling this.
        val fromPlaceId = trail.points.first().placeIdList.first().toLong()

        if (trail.points.size > 1) {
            val toPointPlace = trail.points.get(trail.points.size - 1).placeIdList
            if (toPointPlace.isNotEmpty()) {
                val toPlaceId = toPointPlace.first().toLong()
                // Place ids are compared as text, so the numeric id is turned back into a string
                // first.
                val findPlace = places.firstOrNull { it.id == toPlaceId.toString() }
                if (findPlace != null) {
                    // A match at either end marks the trail as a place, which stops getOnlyPoints
                    // from advancing the icon counter.
                    trail.isPlace = true
                    trail.toAddress = findPlace.title
                    trail.toIcon = findPlace.icon
                }
            }
        }

        // If no place matches the start id, the point's own address stays as fromAddress.
        val firstPlace = places.find { it.id == fromPlaceId.toString() }
        return if (firstPlace != null) {
            trail.isPlace = true
            trail.fromAddress = firstPlace.title
            trail.fromIcon = firstPlace.icon
            trail
        } else {
            trail
        }
    }
}
