/*
 * Wraps one centred numeric password EditText that fills the width. digits and text read straight
 * from that field, so their values change as the user types.
 */
package iq.alkafeel.alkafelpay.ui.c.pin

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout

/**
 * A PIN field: digits is how many digits are typed so far, text what they are.
 */
class PinEntryView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val editText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Input beyond five characters is cut off, so digits ranges from 0 to 5.
        filters = arrayOf(InputFilter.LengthFilter(5))
        gravity = Gravity.CENTER
    }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    val digits: Int
        get() = editText.length()

    val text: Editable
        get() = editText.text
}
