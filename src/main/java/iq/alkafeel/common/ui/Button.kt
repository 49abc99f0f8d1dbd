/*
 * AppCompat button with a second constructor, for code that builds it with its text and no XML
 * attributes.
 */
package iq.alkafeel.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class Button(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    constructor(context: Context, text: String) : this(context, null as AttributeSet?) {
        this.text = text
    }
}
