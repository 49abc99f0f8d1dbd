/*
 * AppCompat text field. JvmOverloads gives Java callers a constructor without attributes.
 */
package iq.alkafeel.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class EditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)
