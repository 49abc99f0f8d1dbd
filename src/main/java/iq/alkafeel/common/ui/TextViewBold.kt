/*
 * Text view that makes its current typeface bold once, in init, after the super constructor has
 * applied the XML attributes.
 */
package iq.alkafeel.common.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

class TextViewBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    init {
        setTypeface(typeface, Typeface.BOLD)
    }
}
