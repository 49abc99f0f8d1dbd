/*
 * A custom AppBarLayout that inflates la_appbar into itself and keeps the layout's title, back and
 * left icon views. Callers set the title text and a back-click callback, and leftIcon stays public
 * so they can set it up directly.
 */
package iq.alkafeel.alkafelpay.ui.c

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.appbar.AppBarLayout
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.common.ui.TextViewBold

class AppBar : AppBarLayout {

    private val titleTextView : TextViewBold
    private val backIcon:View
    val leftIcon:AppCompatImageView

    /**
     * Each constructor inflates with attachToRoot true so the layout's children are added to this
     * view and can be found. All three repeat the lookups because the non-null vals have no shared
     * init block.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.la_appbar, this, true)
        titleTextView = findViewById(R.id.title)
        backIcon = findViewById(R.id.backIcon)
        leftIcon = findViewById(R.id.leftIcon)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        LayoutInflater.from(getContext()).inflate(R.layout.la_appbar, this, true)
        titleTextView = findViewById(R.id.title)
        backIcon = findViewById(R.id.backIcon)
        leftIcon = findViewById(R.id.leftIcon)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.la_appbar, this, true)
        titleTextView = findViewById(R.id.title)
        backIcon = findViewById(R.id.backIcon)
        leftIcon = findViewById(R.id.leftIcon)
    }

    /**
     * A later call replaces the earlier callback, since a view keeps only one click listener.
     */
    fun setOnBackClicked(onClicked : () -> Unit){
        backIcon.setOnClickListener {
            onClicked()
        }
    }


    fun setTitle(title : String){
        titleTextView.text = title
    }
}
