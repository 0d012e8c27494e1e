/*
 * Shows one child in a bottom sheet whose colours come from the child's list position, and sends
 * its taps to the home screen's KidActionsListener. The child and the position are kept in the
 * arguments. initKidData fills the view from them after onViewCreated. updateView replaces the
 * stored child and fills the same view again. A tap on the refresh card starts spinning the time
 * icon, and the next updateView or onDestroyView cancels it.
 */
package kz.elnemex.android.ui.main.home.kid

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.amulyakhare.textdrawable.TextDrawable
import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.fragment_bottom_sheet_child.view.*
import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.Constants.EXTRAS.EXTRA_CHILD
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.ui.core.ui.CustomImageComponent
import kz.elnemex.android.ui.main.home.HomeFragment
import kz.elnemex.android.utils.DimensionUtils

/**
 * The sheet shows one child. itemPosition only chooses the card colours. Both are kept in the
 * arguments, so the system can recreate the sheet through the no-argument constructor.
 */
class KidBottomSheetFragment() : SuperBottomSheetFragment() {

    constructor(itemPosition: Int, kidItem: ChildDTO) : this() {
        arguments = bundleOf(EXTRA_POSITION to itemPosition, EXTRA_CHILD to kidItem)
    }

    /**
     * Read from the arguments on each access. requireArguments throws if the sheet was created
     * through the empty constructor without arguments.
     */
    val itemPosition: Int get() = requireArguments().getInt(EXTRA_POSITION)
    /**
     * The setter writes back into the same bundle, so a child set by updateView is also the one a
     * recreated sheet shows.
     */
    var kidItem: ChildDTO
        get() = requireArguments().getSerializable(EXTRA_CHILD) as ChildDTO
        set(value) = requireArguments().putSerializable(EXTRA_CHILD, value)

    /**
     * The home screen that shows the sheet, so a recreated sheet reaches the new one.
     */
    val kidActionsListener: KidActionsListener get() = (parentFragment as HomeFragment).kidActionsListener

    /**
     * Holds the latest spin so that stopAnimateTimeIcon can cancel it.
     */
    var timeIconAnimation: Animation? = null

    /**
     * Read when the fragment object is built. Both arrays are indexed by itemPosition % 10, so
     * each needs at least ten strings that Color.parseColor accepts.
     */
    val cardColorsArray = App.applicationContext().resources.getStringArray(R.array.kids_cards_colors)
    val cardSecondaryColorsArray = App.applicationContext().resources.getStringArray(R.array.kids_cards_secondary_colors)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view from the base class is ignored, and the sheet's own layout is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_bottom_sheet_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Filling the sheet needs the view, so it waits until the view exists.
        initKidData()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        val layoutParams = window!!.attributes
        // A dim amount of 0 leaves the screen behind the sheet undarkened.
        layoutParams.dimAmount = 0f
        window.attributes = layoutParams
    }

    override fun getCornerRadius(): Float {
        return context!!.resources.getDimension(R.dimen.dp_40)
    }

    override fun getBackgroundColor(): Int {
        // Position 13 uses index 3, the same colour as position 3.
        return Color.parseColor(cardColorsArray[itemPosition % 10])

    }

    override fun getPeekHeight(): Int {
        // 370 dp is converted to pixels for the current screen density.
        return DimensionUtils.pxFromDp(App.applicationContext(), 370f).toInt()
    }

    private fun initKidData() {
        // A photo link loads through Glide, which caches the decoded resource on disk. Without a
        // photo, the first letter of the name is drawn instead.
        if (!kidItem.photo.isNullOrEmpty()) {
            Glide
                .with(this)
                .load(kidItem.photo)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(requireView().findViewById<CustomImageComponent>(R.id.avatarImageView))
        } else {
            val drawable = TextDrawable
                .builder()
                .beginConfig()
                .textColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))
                .endConfig()
                .buildRect(kidItem.name!!.substring(0, 1), Color.WHITE)
            requireView().findViewById<CustomImageComponent>(R.id.avatarImageView).setImageDrawable(drawable)
        }

        // Falls back from address to city to country. With an empty address and a city set, the
        // city is shown.
        if (TextUtils.isEmpty(kidItem.address)) {
            if (TextUtils.isEmpty(kidItem.city)) {
                requireView().addressTextView.text = kidItem.country
            } else {
                requireView().addressTextView.text = kidItem.city
            }
        } else {
            requireView().addressTextView.text = kidItem.address
        }
        if (kidItem.timestamp != null) {
            requireView().lastUpdatedTimeView.setCardBackgroundColor(
                Color.parseColor(cardSecondaryColorsArray[itemPosition % 10])
            )
            requireView().lastUpdatedTimeView.visibility = View.VISIBLE
            // The timestamp is treated as seconds and turned into milliseconds. For example,
            // 1,700,000,000 becomes 1,700,000,000,000.
            requireView().lastUpdatedTimeTextView.setReferenceTime(kidItem.timestamp!! * 1000)
        } else {
            requireView().lastUpdatedTimeView.visibility = View.GONE
        }
        // The listener is set even when the card is hidden. Each call replaces the one set before.
        requireView().lastUpdatedTimeView.setOnClickListener {
            kidActionsListener.updateLocationClicked()
            animateTimeIcon()
        }
        // Only shown when neither coordinate is exactly zero.
        if (kidItem.latitude != 0.0 && kidItem.longitude != 0.0) {
            requireView().gpsIv.visibility = View.VISIBLE
        }
        requireView().battery.setPercentage(kidItem.battery)

        //CardViews Color
        requireView().editKidView.setCardBackgroundColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))
        requireView().coordinatesView.setCardBackgroundColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))
        requireView().routesView.setCardBackgroundColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))
        requireView().signalView.setCardBackgroundColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))
        requireView().editKidView.setCardBackgroundColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))
        requireView().coordinatesView.setCardBackgroundColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))
        requireView().routesView.setCardBackgroundColor(Color.parseColor(cardSecondaryColorsArray[itemPosition % 10]))

        //set Texts
        requireView().nameTextView.text = kidItem.name
        requireView().cityAndCountryTextView.text = "${kidItem.city}, ${kidItem.country}"
        // The coordinates card copies this exact text, with its space after the comma.
        requireView().coordinatesTextView.text = "${kidItem.latitude}, ${kidItem.longitude}"

        //Click listeners
        requireView().editKidView.setOnClickListener {
            kidActionsListener.onEditKidClicked(kidItem)
        }
        requireView().gpsIv.setOnClickListener {
            kidActionsListener.navigateToGoogleMap("${kidItem.latitude},${kidItem.longitude}")
        }
        requireView().coordinatesView.setOnClickListener {
            // Logs the event and shows the toast first, then copies the text to the clipboard.
            AnalyticsManager.coordinatesCopied()
            Toast.makeText(activity, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show()
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(null, requireView().findViewById<TextView>(R.id.coordinatesTextView).text)
            clipboard!!.setPrimaryClip(clip)
        }
        requireView().routesView.setOnClickListener {
            // Logs the event before handing the child to the listener.
            AnalyticsManager.routeButtonPressed()
            kidActionsListener.routesBvClicked(kidItem)
        }
        requireView().signalView.setOnClickListener {
            kidActionsListener.signalBvClicked()
        }
    }


    private fun animateTimeIcon() {
        // A new animation is loaded on each tap and replaces the stored reference.
        timeIconAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_to_left)
        timeIconAnimation?.repeatMode = Animation.INFINITE
        // startAnimation replaces any animation already running on the icon.
        requireView().lastUpdatedTimeImageView.startAnimation(timeIconAnimation)
    }

    /**
     * Stores the child before refilling, so initKidData reads the new one. The spin is stopped
     * because fresh data has arrived. The view must already exist.
     */
    fun updateView(kidItem: ChildDTO) {
        this.kidItem = kidItem
        stopAnimateTimeIcon()
        initKidData()
    }

    private fun stopAnimateTimeIcon() {
        timeIconAnimation?.cancel()
    }


    companion object {
        var TAG = "KidBottomSheetFragment"
            /**
             * Only the companion itself can reassign the tag.
             */
            private set
        /**
         * Key for the position in the arguments. The child uses the shared EXTRA_CHILD key.
         */
        private const val EXTRA_POSITION = "EXTRA_POSITION"
    }



    override fun onDestroyView() {
        // Cancels the spin before the view it runs on is torn down.
        stopAnimateTimeIcon()
        super.onDestroyView()
    }
}
