/*
 * A View subclass that holds a Paint but adds no drawing or measuring of its own.
 */
package iq.alkafeel.alkafelpay.ui.c

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LoginShape(context: Context, attrs: AttributeSet, defaultStyle: Int) :
    View(context,attrs,defaultStyle) {

    val paint : Paint = Paint()

}
