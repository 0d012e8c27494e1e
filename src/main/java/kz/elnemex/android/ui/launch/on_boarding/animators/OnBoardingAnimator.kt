/*
 * Provides stateless animation helpers for on-boarding views. Each call builds and starts a new
 * animator on the given view. The label helpers slide a view horizontally from an offset based on
 * the parent's width back to its laid-out position. changeImageSmoothly chains a fade-out, an
 * image swap and a fade-in through a listener. The notification and battery helpers combine a
 * scale overshoot with a rotation.
 */
package kz.elnemex.android.ui.launch.on_boarding.animators

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import kz.elnemex.android.R

object OnBoardingAnimator {

    /**
     * animateBattery adds 200 to this value, which gives a 1000 ms animation.
     */
    const val LABEL_CONTAINER_DURATION = 800L

    fun animateLabelTextViewFromLeft(targetView: View, parentView: View) {
        targetView.visibility = View.VISIBLE

        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                targetView,
                "translationX",
                -(parentView.width - targetView.left).toFloat(),
                0f
            )
        )

        animatorSet.duration = 300L
        animatorSet.start()
    }

    fun animateLabelTextViewFromRight(targetView: View, parentView: View) {
        targetView.visibility = View.VISIBLE

        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                targetView,
                "translationX",
                (parentView.width - targetView.left).toFloat(),
                0f
            )
        )

        animatorSet.duration = 300L
        animatorSet.start()
    }

    fun changeImageSmoothly(context: Context, imageView: ImageView, resourceId: Int) {
        imageView.clearAnimation()

        val fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        val fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)

        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            // The image is swapped only when fade_out ends, and the fade-in starts after the swap.
            override fun onAnimationEnd(animation: Animation?) {
                imageView.setImageResource(resourceId)
                imageView.startAnimation(fadeInAnimation)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })

        imageView.startAnimation(fadeOutAnimation)
    }

    fun animateNotification(notificationImageView: View) {
        // The pivot sits at the inner bottom-right corner, inside the padding. For example, a 48
        // by 48 view with padding 8 pivots at (40, 40), and the pivot animators hold that value
        // for the whole animation.
        val pivotX = (notificationImageView.width - notificationImageView.paddingRight).toFloat()
        val pivotY = (notificationImageView.height - notificationImageView.paddingBottom).toFloat()

        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(notificationImageView, "rotation", 90f, 0f),
                ObjectAnimator.ofFloat(notificationImageView, "scaleX", 0.3f, 1.05f, 0.9f, 1f),
                ObjectAnimator.ofFloat(notificationImageView, "scaleY", 0.3f, 1.05f, 0.9f, 1f),
                ObjectAnimator.ofFloat(notificationImageView, "pivotX", pivotX, pivotX),
                ObjectAnimator.ofFloat(notificationImageView, "pivotY", pivotY, pivotY)
            )
            duration = 500L
            start()
        }
    }

    fun animateBattery(batteryCardView: View) {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(batteryCardView, "scaleX", 0.3f, 1.05f, 0.9f, 1f),
                ObjectAnimator.ofFloat(batteryCardView, "scaleY", 0.3f, 1.05f, 0.9f, 1f),
                ObjectAnimator.ofFloat(batteryCardView, "rotation", -120f, 0f)
            )
            // This gives 1000 ms, during which the card rotates from -120 degrees to 0 around its
            // default pivot while the scale overshoots.
            duration = LABEL_CONTAINER_DURATION + 200L
            start()
        }
    }

}
