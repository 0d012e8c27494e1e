/*
 * Builds a card that shows a place icon and name, coloured from XML attributes. The init block
 * reads the attributes, inflates the layout into this LinearLayout and reaches the child views by
 * position. The layout must therefore keep its order: CardView, then RelativeLayout, then an icon
 * CardView holding an ImageView, then a TextView.
 */
package kz.elnemex.android.ui.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import kz.elnemex.android.R

class CustomOnBoardingKidPlaceView(
    context: Context,
    attributeSet: AttributeSet
) : LinearLayout(context, attributeSet) {


    private var rootContainer: CardView
    private var mainContainer: RelativeLayout
    private var iconCardView: CardView
    private var placeIconView: ImageView
    private var placeTextView: TextView


    private var mainCardColor: Int = 0
    private var secondaryCardColor: Int = 0
    private var placeName: String = ""
    private var placeIcon: Int = 0


    init {
        val arr = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.CustomOnBoardingKidPlaceView,
            0, 0
        )

        // Colour attributes are kept as resource ids, not colour values, and are resolved with
        // resources.getColor below. The defaults are the accent colours.
        mainCardColor = arr.getResourceId(
            R.styleable.CustomOnBoardingKidPlaceView_kpv_cardColor,
            R.color.colorAccent
        )
        secondaryCardColor = arr.getResourceId(
            R.styleable.CustomOnBoardingKidPlaceView_kpv_cardSecondaryColor,
            R.color.colorAccentWithAlpha
        )
        // When the attribute is absent, the name is empty.
        placeName = arr.getString(R.styleable.CustomOnBoardingKidPlaceView_kpv_placeName) ?: ""
        placeIcon = arr.getResourceId(
            R.styleable.CustomOnBoardingKidPlaceView_kpv_icon,
            R.drawable.ic_place_ice_cream
        )
        // Recycled once all four values are read, before inflating.
        arr.recycle()

        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater.inflate(
            R.layout.custom_on_boarding_kid_place_view,
            this,
            true
        )


        // Each cast throws ClassCastException if the inflated hierarchy differs from the expected
        // order.
        rootContainer = getChildAt(0) as CardView
        mainContainer = rootContainer.getChildAt(0) as RelativeLayout
        iconCardView = mainContainer.getChildAt(0) as CardView
        placeIconView = iconCardView.getChildAt(0) as ImageView
        placeTextView = mainContainer.getChildAt(1) as TextView


        // The outer card takes the secondary colour and the icon card the main one.
        rootContainer.setCardBackgroundColor(resources.getColor(secondaryCardColor))
        iconCardView.setCardBackgroundColor(resources.getColor(mainCardColor))
        placeIconView.setBackgroundResource(placeIcon)
        findViewById<TextView>(R.id.placeNameTextView).text = placeName
    }
}
