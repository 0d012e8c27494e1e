/*
 * Declares the service's HTTP endpoints as a Retrofit interface, so Retrofit generates the
 * implementation and callers never build URLs themselves. Each method returns an RxJava Single
 * that wraps the payload in BaseResponse. A request is sent only when its Single is subscribed,
 * and the Retrofit builder needs an RxJava call adapter for these return types. Path placeholders
 * in braces are filled from arguments whose @Path names come from ApiParams, so the brace text and
 * the constant must match exactly. Paths have no leading slash, so they resolve against the
 * configured base URL.
 */
package kz.elnemex.android.network

import io.reactivex.Single
import java.util.HashMap
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.CoordinateDTO
import kz.elnemex.android.common.models.CreateAccountItemDTO
import kz.elnemex.android.common.models.GeoCodeDTO
import kz.elnemex.android.common.models.MapLocationDTO
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.common.models.PartyDTO
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.common.models.SettingsDTO
import kz.elnemex.android.common.models.SubscriptionDTO
import kz.elnemex.android.common.models.TrailsDTO
import kz.elnemex.android.common.request_models.AlarmRequestItem
import kz.elnemex.android.common.request_models.UpdateChildRequestItem
import kz.elnemex.android.common.response_models.AccountResponseItem
import kz.elnemex.android.common.response_models.ClientConfigurationResponseItem
import kz.elnemex.android.common.response_models.ClientVersionResponseItem
import kz.elnemex.android.common.response_models.CreateKidResponseItem
import kz.elnemex.android.common.response_models.CreatePlaceItem
import kz.elnemex.android.common.response_models.HighSignalResponseItem
import kz.elnemex.android.common.response_models.SubscriptionStatusResponseItem
import kz.elnemex.android.common.response_models.TokenResponseItem
import kz.elnemex.android.common.response_models.UpdatePlaceItem
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface API {

    @POST("token")
    fun createToken(@Body params: TokenParams): Single<BaseResponse<TokenResponseItem>>

    @GET("party")
    fun getPartyList(): Single<BaseResponse<List<PartyDTO>>>

    /**
     * With partyId "p1" the request goes to party/p1 under the base URL; Retrofit URL-encodes the
     * value, so a slash inside an id does not add a path segment.
     */
    @GET("party/{partyId}")
    fun getParty(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String
    ): Single<BaseResponse<PartyDTO>>

    @GET("party/{partyId}/child")
    fun getChildList(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String
    ): Single<BaseResponse<List<ChildDTO>>>

    /**
     * Each QueryMap entry becomes a query parameter whose value is converted with toString, so a
     * number can be passed directly; Retrofit rejects a null value with an
     * IllegalArgumentException, so callers must leave a key out rather than map it to null.
     */
    @GET("party/{partyId}/child/{memberId}/trails/daily")
    fun getTrailsInformation(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Path(ApiParams.PARAM_MEMBER_ID) memberId: String,
            @QueryMap params: HashMap<String, Any?>
    ): Single<BaseResponse<List<TrailsDTO>>>

    @POST("party/{partyId}/child/create")
    fun createChild(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Body params: CreateKidResponseItem
    ): Single<BaseResponse<Unit>>


    @POST("account")
    fun createAccount(@Body params: CreateAccountItemDTO): Single<BaseResponse<Unit>>

    @POST("party/{partyId}/place")
    fun createPlace(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Body params: CreatePlaceItem
    ): Single<BaseResponse<Unit>>

    @PATCH("party/{partyId}/place/{placeId}")
    fun updatePlace(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Path(ApiParams.PARAM_PLACE_ID) placeId: String,
            @Body body: UpdatePlaceItem
    ): Single<BaseResponse<Unit>>

    @DELETE("party/{partyId}/place/{placeId}")
    fun deletePlace(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Path(ApiParams.PARAM_PLACE_ID) placeId: String
    ): Single<BaseResponse<Unit>>

    /**
     * The whole list goes out in one request body, and the reply carries no payload beyond the
     * BaseResponse fields.
     */
    @POST("device/data")
    fun sendCoordinates(@Body params: List<CoordinateDTO>): Single<BaseResponse<Unit>>

    @GET("account")
    fun getAccount(): Single<BaseResponse<AccountResponseItem>>

    /**
     * The same null rule as getTrailsInformation applies here: a key mapped to null makes the
     * request fail while it is being built.
     */
    @GET("clientConfiguration")
    fun getClientConfiguration(
            @QueryMap params: HashMap<String, String?>
    ): Single<BaseResponse<ClientConfigurationResponseItem>>

    @GET("geocode")
    fun getGeoCode(
            @QueryMap params: HashMap<String, String>
    ): Single<BaseResponse<GeoCodeDTO>>

    @GET("clientVersion")
    fun getClientVersion(
            @QueryMap params: HashMap<String, String>
    ): Single<BaseResponse<ClientVersionResponseItem>>

    @GET("party/{partyId}/place")
    fun getPlaces(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String
    ): Single<BaseResponse<List<PlaceItemDTO>>>

    @GET("party/{partyId}/notification")
    fun getNotifications(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String
    ): Single<BaseResponse<List<NotificationDTO>>>

    /**
     * Removal goes through the member path rather than the child path used by updateChild, though
     * both fill the same memberId placeholder.
     */
    @DELETE("party/{partyId}/member/{memberId}/kick")
    fun kickKid(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Path(ApiParams.PARAM_MEMBER_ID) memberId: String
    ): Single<BaseResponse<Unit>>

    @PATCH("party/{partyId}/child/{memberId}/update")
    fun updateChild(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Path(ApiParams.PARAM_MEMBER_ID) memberId: String,
            @Body childDTO: UpdateChildRequestItem
    ): Single<BaseResponse<Unit>>

    @GET("historyPoints/{historyPointId}/mapLocation")
    fun mapLocation(
            @Path(ApiParams.PARAM_HISTORY_POINT_ID) historyPointId: String
    ): Single<BaseResponse<MapLocationDTO>>

    @GET("account/settings")
    fun getAccountSettings(): Single<BaseResponse<SettingsDTO>>

    @PATCH("account/settings/update")
    fun updateAccountSettings(@Body body: SettingsDTO): Single<BaseResponse<Unit>>

    /**
     * Shares its URL with createAlarm, so only the HTTP method tells reading the alarm apart from
     * setting it; both fill childId rather than memberId.
     */
    @GET("party/{partyId}/child/{childId}/alarm")
    fun getAlarm(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Path(ApiParams.PARAM_CHILD_ID) childId: String
    ): Single<BaseResponse<HighSignalResponseItem>>

    @POST("party/{partyId}/child/{childId}/alarm")
    fun createAlarm(
            @Path(ApiParams.PARAM_PARTY_ID) partyId: String,
            @Path(ApiParams.PARAM_CHILD_ID) childId: String,
            @Body body: AlarmRequestItem
    ): Single<BaseResponse<Unit>>

    /**
     * Uses PUT with the same body type as createAccount, so one filled CreateAccountItemDTO can
     * serve both calls.
     */
    @PUT("login")
    fun login(
            @Body params: CreateAccountItemDTO
    ): Single<BaseResponse<Unit>>

    @PUT("androidCheckSubscribe")
    fun checkSubscribe(
            @Body params: SubscriptionDTO
    ): Single<BaseResponse<SubscriptionStatusResponseItem>>

    @GET("subscriptionStatus")
    fun checkSubscriptionStatus(): Single<BaseResponse<SubscriptionStatusResponseItem>>

}
