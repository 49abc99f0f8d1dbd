/*
 * Open AppCompat text view that TextViewBold extends. JvmOverloads makes the attributes optional.
 */
package iq.alkafeel.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class TextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
