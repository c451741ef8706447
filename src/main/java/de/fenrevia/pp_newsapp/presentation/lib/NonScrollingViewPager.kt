/*
 * A ViewPager whose user swiping is off until setSwipePagingEnabled(true) is called. Both touch
 * hooks return false while swiping is disabled, so the pager neither intercepts nor consumes
 * gestures.
 */
package de.fenrevia.pp_newsapp.presentation.lib

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NonScrollingViewPager : ViewPager {

    /**
     * Starts false, so a freshly inflated pager ignores swipes.
     */
    private var swipeEnabled = false

    /**
     * This is the only constructor, so the view can only be created with attributes, as happens
     * during XML inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    /**
     * Returning false leaves touches to the child views instead of the pager.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

    fun setSwipePagingEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }
}
