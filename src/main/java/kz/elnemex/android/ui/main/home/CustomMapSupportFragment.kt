/*
 * Wraps the map fragment's own view in a TouchableWrapper, so every touch on the map reaches that
 * wrapper first. getView still hands out the inner map view rather than the wrapper.
 */
package kz.elnemex.android.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.SupportMapFragment

class CustomMapSupportFragment : SupportMapFragment() {
    var mOriginalContentView: View? = null
    var mTouchView: TouchableWrapper? = null
    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The map's view is kept so it can be placed inside the wrapper and returned again by
        // getView.
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState)
        // activity!! requires the fragment to be attached when its view is created.
        mTouchView = TouchableWrapper(activity!!)
        mTouchView?.addView(mOriginalContentView)
        return mTouchView
    }

    override fun getView(): View? {
        return mOriginalContentView
    }
}
