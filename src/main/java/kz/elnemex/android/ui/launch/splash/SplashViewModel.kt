/*
 * Runs the startup network chain and reports its result through three one-shot events. With a
 * connection, the client version check and token creation start together. A token with code 0
 * leads to the client configuration, which goes straight to navigation for an authorised user and
 * to login otherwise; login on account-not-found creates the account and logs in again. Navigation
 * picks onboarding or main from a stored flag, while the subscription status is fetched alongside
 * and only stored. Errors on the token, configuration, login and account calls post the
 * no-connection event, as does a token response with a non-zero code.
 */
package kz.elnemex.android.ui.launch.splash

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Constants
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.response_models.ClientConfigurationResponseItem
import kz.elnemex.android.common.response_models.ClientVersionResponseItem
import kz.elnemex.android.common.response_models.SubscriptionStatusResponseItem
import kz.elnemex.android.common.response_models.TokenResponseItem
import kz.elnemex.android.network.repositories.AccountRepository
import kz.elnemex.android.network.repositories.AuthRepository
import kz.elnemex.android.network.repositories.SubscriptionRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.utils.DialogUtils
import kz.elnemex.android.utils.NetworkUtils

class SplashViewModel(
  val authRepository: AuthRepository,
  val accountRepository: AccountRepository,
  val subscriptionRepository: SubscriptionRepository,
  val preference: Preference
) : BaseViewModel() {

  /**
   * Kept only so the update dialog can be shown when the version response arrives; released with
   * the view, so a late response shows nothing on a screen that is gone.
   */
  private var context: Context? = null


  /**
   * Each event carries a bare Any(); only the fact that it fired matters, and postValue lets any
   * thread raise it.
   */
  val noInternetConnectionLiveData = SingleLiveEvent<Any>()
  val navigateToMainLiveData = SingleLiveEvent<Any>()
  val navigateToOnBoardingLiveData = SingleLiveEvent<Any>()


  /**
   * Offline, neither request starts and only the banner event fires; the context is stored first
   * either way, so a version response can show its dialog.
   */
  fun onViewCreated(context: Context?) {
    this.context = context
    when (NetworkUtils.isConnected(context)) {
      true -> {
        getClientVersion()
        createToken()
      }
      false -> noInternetConnectionLiveData.postValue(Any())
    }
  }

  fun onViewDestroyed() {
    context = null
  }

  private fun getClientVersion() {
    authRepository.getClientVersion()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : SingleCallBackWrapper<ClientVersionResponseItem>() {
        override fun onResult(response: BaseResponse<ClientVersionResponseItem>) {
          // Reads the context when the response arrives, so after onViewDestroyed it passes null.
          if (response.data.isNeedUpdate) DialogUtils.needToUpdate(context)
        }

        // A failed version check is ignored; startup goes on through the token chain alone.
        override fun onError() {
        }
      })
  }

  private fun createToken() {
    authRepository.createToken()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : SingleCallBackWrapper<TokenResponseItem>() {
        override fun onResult(response: BaseResponse<TokenResponseItem>) {
          // Only code 0 continues the chain; any other code, or an error, ends startup with the
          // offline banner.
          if (response.code == 0) {
            saveToken(response.data.token)
            getClientConfigurations()
          } else noInternetConnectionLiveData.postValue(Any())
        }

        override fun onError() {
          noInternetConnectionLiveData.postValue(Any())
        }

        override fun onSubscribe(d: Disposable) {
        }
      })
  }

  private fun login() {
    authRepository.login()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : SingleCallBackWrapper<Unit>() {
        override fun onResult(response: BaseResponse<Unit>) {
          val code = response.code
          // The two checks are independent. Success marks the user authorised, starts the status
          // fetch and navigates, while the not-found code creates the account, whose success calls
          // login again. Other unsuccessful codes stop here with no event.
          if (response.isResponseSuccessful) {
            preference.setAuthorized(true)
            getSubscriptionStatus()
            navigateToNext()
          }
          // The account does not exist yet
          if (code == Constants.API.CODE_ACCOUNT_NOT_FOUND) createAccount()
        }

        override fun onError() {
          noInternetConnectionLiveData.postValue(Any())
        }

        override fun onSubscribe(d: Disposable) {
        }
      })
  }

  private fun createAccount() {
    accountRepository.createAccount()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : SingleCallBackWrapper<Unit>() {
        override fun onResult(response: BaseResponse<Unit>) {
          // An unsuccessful creation ends startup with no event; only an error reaching onError
          // posts the banner.
          if (response.isResponseSuccessful) login()
        }

        override fun onError() {
          noInternetConnectionLiveData.postValue(Any())
        }

        override fun onSubscribe(d: Disposable) {
        }
      })
  }

  private fun getClientConfigurations() {
    authRepository.getClientConfigurations()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : SingleCallBackWrapper<ClientConfigurationResponseItem>() {
        override fun onResult(response: BaseResponse<ClientConfigurationResponseItem>) {
          // A non-zero code posts nothing, leaving the splash screen in place.
          if (response.code == 0) {
            preference.setClientConfiguration(response.data)
            when (preference.isAuthorised()) {
              false -> login()
              // Navigation is posted before the status request returns, so the status may be
              // stored after the screen has changed.
              true -> {
                navigateToNext()
                getSubscriptionStatus()
              }
            }
          }
        }

        override fun onError() {
          noInternetConnectionLiveData.postValue(Any())
        }

        override fun onSubscribe(d: Disposable) {
        }
      })
  }

  private fun getSubscriptionStatus() {
    subscriptionRepository.checkSubscribeStatus()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : SingleCallBackWrapper<SubscriptionStatusResponseItem>() {
        override fun onResult(response: BaseResponse<SubscriptionStatusResponseItem>) {
          // The status is only stored; nothing here waits for it.
          if (response.isResponseSuccessful) preference.setSubscriptionStatus(response.data.isActive)
        }

        override fun onError() {
        }
      })
  }

  private fun navigateToNext() {
    // For example, a launch with the onboarding flag unset goes to onboarding; once the flag is
    // set, later launches go to main.
    if (preference.isOnBoardingShown()) {
      navigateToMainLiveData.postValue(Any())
    } else {
      navigateToOnBoardingLiveData.postValue(Any())
    }
  }

  private fun saveToken(token: String) { preference.authToken = token }
}
