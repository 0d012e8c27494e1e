/*
 * Shows the startup screen and turns the view model's one-shot events into screen changes:
 * launching the main activity, sliding in the offline banner, or navigating to onboarding. The
 * view model gets the context in onViewCreated and is told to release it in onDestroyView, so both
 * calls stay paired with the view's lifetime.
 */
package kz.elnemex.android.ui.launch.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashFragment : BaseFragment() {

  private val viewModel: SplashViewModel by viewModel()

  override var layout = R.layout.fragment_splash
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewModel.onViewCreated(context)

    // A SingleLiveEvent, so a re-attached view observer does not start MainActivity again.
    viewModel.navigateToMainLiveData.observe(viewLifecycleOwner, Observer {
      val intent = Intent(activity, MainActivity::class.java)
      // Clearing the task while starting a new one leaves the main activity as the only one, so
      // Back does not return to the splash screen.
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    })
    viewModel.noInternetConnectionLiveData.observe(viewLifecycleOwner, Observer {
      showNoNetworkNotification()
    })
    viewModel.navigateToOnBoardingLiveData.observe(viewLifecycleOwner, Observer {
      findNavController().navigate(R.id.action_splashFragment_to_onBoardingFragment)
    })
    // The close icon finishes the host activity, ending startup without waiting for any pending
    // requests.
    requireView().findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener {
      this.activity?.finish()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    viewModel.onViewDestroyed()
  }

  private fun showNoNetworkNotification() {
    val animation = AnimationUtils.loadAnimation(App.applicationContext(), R.anim.notification_slide_down)
    requireView().findViewById<CardView>(R.id.noNetworkView).startAnimation(animation)
    requireView().findViewById<CardView>(R.id.noNetworkView).tag = "show"
    requireView().findViewById<CardView>(R.id.noNetworkView).visibility = View.VISIBLE
  }
}
