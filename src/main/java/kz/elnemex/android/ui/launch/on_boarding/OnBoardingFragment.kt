/*
 * Runs an on-boarding tutorial in a ViewPager2 that the user cannot swipe, so pages change only
 * through the next button. The view model supplies the page data, then emits a background resource
 * and a position for each page change. The fragment fades out every hint view, swaps the
 * background and, after a fixed delay, plays the animation for that position. Each page animation
 * keeps the next button disabled until it ends. On the last page the button hands control to the
 * view model, which emits either the main-activity or the subscription navigation event.
 */
package kz.elnemex.android.ui.launch.on_boarding

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.github.florent37.kotlin.pleaseanimate.please
import jp.wasabeef.blurry.Blurry
import kotlinx.android.synthetic.main.fragment_on_boarding.*
import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.launch.on_boarding.adapter.OnBoardingAdapter
import kz.elnemex.android.ui.launch.on_boarding.animators.OnBoardingAnimator
import kz.elnemex.android.ui.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnBoardingFragment : BaseFragment() {

    companion object {
        /**
         * Milliseconds posted through a Handler before each page animation starts.
         */
        const val ON_BOARDING_ANI_START_DELAY: Long = 1100
    }

    override var layout: Int = R.layout.fragment_on_boarding

    private val viewModel: OnBoardingViewModel by viewModel()

    private lateinit var adapter: OnBoardingAdapter

    /**
     * Skips the first onPageSelected call, so only later page changes reach the view model. Page
     * 0's animation is started directly from onViewCreated instead.
     */
    private var isViewPagerInitialization = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        viewModel.apply {
            onViewCreated()
            // The adapter is lateinit and assigned only here, so this emission must arrive before
            // the next button is pressed. The button handler also requires items to be non-null.
            initTutorialAdapterLiveData.observe(viewLifecycleOwner, Observer {
                adapter = OnBoardingAdapter().apply {
                    onBoardingViewPager.adapter = this
                    setData(it)
                }
                onBoardingViewPagerIndicator.setViewPager2(onBoardingViewPager)
            })
            // The pair's first value is the background drawable resource and its second is the
            // page position.
            onBoardingPageChangedLiveData.observe(viewLifecycleOwner, Observer { animation ->
                clearAllAndStartNextAnimation(animation.first, animation.second)
            })
            navigationToMainLiveData.observe(viewLifecycleOwner, Observer {
                navigateToMainActivity()
            })
            navigationToSubscriptionLiveData.observe(viewLifecycleOwner, Observer {
                navigateToSubscriptionFragment()
            })
        }
        onBoardingViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (!isViewPagerInitialization) {
                    viewModel.onTutorialPageScrolled(position)
                }
                isViewPagerInitialization = false
            }
        })
        nextButton.setOnClickListener {
            // With three items, positions 0 and 1 smooth-scroll forward and position 2 calls
            // controlNavigation. The scroll fires onPageSelected, which drives the next animation
            // through the view model.
            if (onBoardingViewPager.currentItem < adapter.items!!.size - 1) {
                onBoardingViewPager.setCurrentItem(onBoardingViewPager.currentItem + 1, true)
            } else {
                viewModel.controlNavigation()
            }
        }
        startFirstAnimation()
    }

    private fun navigateToMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        // Clearing the task means Back from the main activity cannot return to on-boarding.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun navigateToSubscriptionFragment() {
        findNavController().navigate(R.id.action_onBoardingFragment_to_subscriptionFragment)
    }

    private fun startFirstAnimation() {
        AnalyticsManager.firstIntroScreenShown()
        disableOrEnableNextButton(false)
        Handler().postDelayed({
            // Blurs a capture of the current fragment view into the background image view.
            Blurry.with(context).capture(view).into(onBoardingBackgroundImageView)
            please(1000) {
                animate(girlOnBoardingHintImageView) toBe { visible() }
                animate(boyOnBoardingHintImageView) toBe { visible() }
            }.withEndAction {
                // The place labels slide in only after both hint images have faded in, and the
                // button is re-enabled at that point.
                OnBoardingAnimator.animateLabelTextViewFromLeft(girlPlaceView, view!!)
                OnBoardingAnimator.animateLabelTextViewFromRight(boyPlaceView, view!!)
                disableOrEnableNextButton(true)
            }.start()
        }, ON_BOARDING_ANI_START_DELAY)
    }

    private fun startSecondAnimation() {
        AnalyticsManager.secondIntroScreenShown()
        disableOrEnableNextButton(false)
        Handler().postDelayed({
            Blurry.with(context).capture(view).into(onBoardingBackgroundImageView)
            please(500) {
                animate(phoneHandImageView) toBe { visible() }
            }.withStartAction {

            }.withEndAction {
                disableOrEnableNextButton(true)
            }.start()
            // A zero duration shows the notification image at once, before animateNotification
            // moves it.
            please(0) {
                animate(notificationImageView) toBe { visible() }
            }.start()
            OnBoardingAnimator.animateNotification(notificationImageView)
        }, ON_BOARDING_ANI_START_DELAY)
    }

    private fun startThirdAnimation() {
        AnalyticsManager.thirdIntroScreenShown()
        disableOrEnableNextButton(false)
        Handler().postDelayed({
            Blurry.with(context).capture(view).into(onBoardingBackgroundImageView)
            // The battery starts at 10 percent before startAnim plays its animation.
            batteryView.setPercentage(10)
            please(0) {
                animate(batteryCardView) toBe { visible() }
            }.withEndAction {
                disableOrEnableNextButton(true)
            }.start()
            OnBoardingAnimator.animateBattery(batteryCardView)
            batteryView.startAnim()
        }, ON_BOARDING_ANI_START_DELAY)
    }

    private fun clearAllAndStartNextAnimation(nextOnBoardingResourceId: Int, position: Int) {
        // Hides the views of every page, since any of them may still be visible from the previous
        // page.
        val hideAnim = please(500) {
            animate(girlOnBoardingHintImageView) toBe { invisible() }
            animate(boyOnBoardingHintImageView) toBe { invisible() }
            animate(boyPlaceView) toBe { invisible() }
            animate(girlPlaceView) toBe { invisible() }
            animate(phoneHandImageView) toBe { invisible() }
            animate(notificationImageView) toBe { invisible() }
            animate(batteryCardView) toBe { invisible() }
        }
        hideAnim.start()
        // Once the views are hidden, the background changes and the position picks the page
        // animation. Positions outside 0 to 2 only change the background.
        hideAnim.withEndAction {
            OnBoardingAnimator.changeImageSmoothly(
                context!!, onBoardingBackgroundImageView, nextOnBoardingResourceId
            )

            when (position) {
                0 -> startFirstAnimation()
                1 -> startSecondAnimation()
                2 -> startThirdAnimation()
            }
        }
    }

    private fun initUI() {
        // Turns off swiping, so nextButton and the view-model flow are the only way to change
        // pages.
        onBoardingViewPager.isUserInputEnabled = false
    }

    /**
     * A disabled button is dimmed to 0.6 alpha, and an enabled one is shown at full opacity.
     */
    fun disableOrEnableNextButton(isActive: Boolean) {
        if (isActive) {
            nextButton.isEnabled = true
            nextButton.alpha = 1f
        } else {
            nextButton.isEnabled = false
            nextButton.alpha = 0.6f
        }
    }

}
