/*
 * Returning false leaves every touch unconsumed, so normal handling continues.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.view.MotionEvent
import android.view.View

object NoopTouchListener : View.OnTouchListener {
    override fun onTouch(v:View?,event:MotionEvent?) = false
}
