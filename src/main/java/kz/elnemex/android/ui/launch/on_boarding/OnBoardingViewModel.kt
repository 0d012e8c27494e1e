/*
 * Drives the on-boarding screen through LiveData. onViewCreated publishes the fixed page list to
 * the observer, and each page scroll posts that page's drawable id together with its index.
 * controlNavigation records the passed on-boarding in analytics and then picks the next screen
 * from the stored subscription state.
 */
package kz.elnemex.android.ui.launch.on_boarding

import androidx.lifecycle.MutableLiveData
import kz.elnemex.android.R
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.OnBoardingDTO
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent

class OnBoardingViewModel(val preference: Preference) : BaseViewModel() {

    val initTutorialAdapterLiveData: MutableLiveData<ArrayList<OnBoardingDTO>> = MutableLiveData()
    val onBoardingPageChangedLiveData: MutableLiveData<Pair<Int, Int>> = MutableLiveData()

    val navigationToMainLiveData: SingleLiveEvent<Unit> = SingleLiveEvent()
    val navigationToSubscriptionLiveData: SingleLiveEvent<Unit> = SingleLiveEvent()

    /**
     * The list order is the page order, so index N here is the page at pager position N.
     */
    val onBoardingItems = arrayListOf(
        OnBoardingDTO(R.string.on_boarding_title_1, R.string.on_boarding_description_1, R.drawable.ic_on_boarding_1),
        OnBoardingDTO(R.string.on_boarding_title_2, R.string.on_boarding_description_2, R.drawable.ic_on_boarding_2),
        OnBoardingDTO(R.string.on_boarding_title_3, R.string.on_boarding_description_3, R.drawable.ic_on_boarding_3)
    )

    //region Lifecycle
    fun onViewCreated() {
        initTutorialAdapterLiveData.postValue(onBoardingItems)
    }
    //endregion

    //region Internal
    fun onTutorialPageScrolled(position: Int) {
        // The position must be 0 to 2, or indexing throws. For example, position 1 posts the pair
        // (ic_on_boarding_2, 1), with the drawable first and the index second.
        onBoardingPageChangedLiveData.postValue(
            Pair(
                onBoardingItems[position].backgroundDrawableResId,
                position
            )
        )
    }
    //endregion

    //region Logic
    private fun onEndOnBoarding() {
        preference.setIsOnBoardingShown()
    }

    fun controlNavigation() {
        AnalyticsManager.onBoardingPassed()
        // Only the subscribed branch marks on-boarding as shown. Unsubscribed users are sent to
        // subscription without that flag being set.
        if (preference.isSubscriptionActive()) {
            onEndOnBoarding()
            navigationToMainLiveData.postValue(Unit)
        } else {
            navigationToSubscriptionLiveData.postValue(Unit)
        }
    }
    //endregion

}
