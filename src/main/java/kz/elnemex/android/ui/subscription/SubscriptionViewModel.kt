/*
 * Turns a store purchase into a server-checked subscription and then routes the user onward. The
 * screen calls setTrialValue and setSubscriptionDetails first, so that checkSubscribe can log the
 * matching analytics event when the server confirms the subscription is active. The onboarding
 * flag read at construction chooses the route. If onboarding had already been shown, stored
 * permissions are cleared and reloaded before a back event fires. Otherwise the main-screen event
 * fires at once.
 */
package kz.elnemex.android.ui.subscription

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.PartyDTO
import kz.elnemex.android.common.models.SubscriptionDTO
import kz.elnemex.android.common.response_models.AccountResponseItem
import kz.elnemex.android.common.response_models.SubscriptionStatusResponseItem
import kz.elnemex.android.network.repositories.AccountRepository
import kz.elnemex.android.network.repositories.SubscriptionRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.evtedor.onlook.network.repository.PartyRepository

class SubscriptionViewModel(
    val preference: Preference,
    val subscriptionRepository: SubscriptionRepository,
    val accountRepository: AccountRepository,
    val partyRepository: PartyRepository
) : BaseViewModel() {

    /**
     * Decides both post-purchase paths: refreshing permissions before going back, or going
     * straight to the main screen. Read once, when the view model is made, before onEndOnBoarding
     * writes it, so it keeps whether onboarding had been shown before this screen opened.
     */
    var isOnBoardIsShown = preference.isOnBoardingShown()
    private var isTrial = false
    val navigationToMainLiveData =
        SingleLiveEvent<Unit>()
    val navigationToBack =
        SingleLiveEvent<Unit>()
    val showErrorMessageLiveData =
        SingleLiveEvent<String>()
    var subscriptionProductIdLiveData =
        SingleLiveEvent<ArrayList<String>>()
    private var price = "0"
    private var currencyCode = "0"

    /**
     * Writing the onboarding flag here leaves isOnBoardIsShown unchanged, so routing on this
     * screen is unaffected.
     */
    fun onViewCreated() {
        AnalyticsManager.subscriptionScreenShown()
        onEndOnBoarding()
    }

    /**
     * The server's reply, not the local purchase, sets the stored subscription status. An inactive
     * reply still routes the user but skips analytics.
     */
    fun checkSubscribe(productId: String, purchaseToken: String) {
        subscriptionRepository.checkSubscribe(
            SubscriptionDTO(
                packageName = "com.family.safe.kids.tracker.gps.phone.locator.android.parent",
                productId = productId, purchaseToken = purchaseToken
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleCallBackWrapper<SubscriptionStatusResponseItem>() {
                override fun onError() {
                    showErrorMessageLiveData.postValue(App.applicationContext().getString(R.string.something_went_wrong))
                }

                override fun onResult(response: BaseResponse<SubscriptionStatusResponseItem>) {
                    if (response.isResponseSuccessful) {
                        preference.setSubscriptionStatus(response.data.isActive)
                        if(response.data.isActive){
                            sendAnalytics()
                        }
                        if (isOnBoardIsShown) {
                            // Permissions are cleared first so that none from before the purchase
                            // remain while the party and account requests run.
                            preference.cleanAccessPermissions()
                            getParties()
                            getAccount()
                        } else {
                            controlNavigation()
                        }
                    } else {
                        // A failed response shows the server's message and leaves the stored
                        // status and navigation untouched.
                        showErrorMessageLiveData.postValue(
                            response.message
                        )
                    }
                }
            })
    }

    /**
     * If setTrialValue was never called, isTrial is false and the paid event is logged. If
     * setSubscriptionDetails was never called, price and currency are both sent as "0".
     */
    private fun sendAnalytics() {
        val subscriptionType: String
        if (isTrial) {
            AnalyticsManager.startedTrialSubscription(price, currencyCode)
            subscriptionType = "trial"
        } else {
            AnalyticsManager.subscriptionAnalytic(price, currencyCode)
            subscriptionType = "subscription"
        }
        AnalyticsManager.subscriptionStatus(subscriptionType)
    }

    /**
     * Only the first party's rights are kept. An empty list or a failed response leaves the
     * permissions cleared, and this path never navigates.
     */
    private fun getParties() {
        partyRepository.getParties().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleCallBackWrapper<List<PartyDTO>>() {
                override fun onError() {
                }

                override fun onResult(response: BaseResponse<List<PartyDTO>>) {
                    if (response.isResponseSuccessful && response.data.isNotEmpty()) {
                        val partyDTO = response.data[0]
                        val permissions = partyDTO.concreteRights
                        preference.accessPermissions = permissions.toSet()
                    }
                }
            })
    }

    /**
     * This is the only step in the refresh path that navigates, so navigation waits for a
     * successful account response.
     */
    private fun getAccount() {
        accountRepository.getAccount().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleCallBackWrapper<AccountResponseItem>(true) {
                override fun onError() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onResult(response: BaseResponse<AccountResponseItem>) {
                    if (response.isResponseSuccessful) {
                        val ownerPermissions = response.data.abstractRights
                        preference.accessPermissions = ownerPermissions.toSet()
                        controlNavigation()
                    }
                }
            })
    }

    /**
     * Posts a one-element list holding the configured product id. Nothing is posted when no
     * configuration is stored. A null id becomes the text "null" through toString, and any
     * exception is swallowed.
     */
    fun getClientConfigurations() {
        try {
            preference.getClientConfiguration()?.apply {
                subscriptionProductIdLiveData.postValue(
                    arrayListOf(
                        this.configuration?.subscriptionProductId.toString()
                    )
                )
            }
        }catch (ex: Exception){}
    }

    fun setTrialValue(isTrial:Boolean){
        this.isTrial = isTrial
    }
    fun setSubscriptionDetails(price:String,priceCurrencyCode:String){
        this.price = price
        this.currencyCode = priceCurrencyCode
    }

    fun controlNavigation() {
        if(isOnBoardIsShown){
            navigationToBack.postValue(Unit)
        }else{
            navigationToMainLiveData.postValue(Unit)
        }
    }

    fun subscriptionCancelledAnalytics(){
        AnalyticsManager.subscriptionCancelled(price,currencyCode)
    }

    private fun onEndOnBoarding() {
        preference.setIsOnBoardingShown()
    }
}
