/*
 * Provides View helpers that switch visibility between VISIBLE and GONE, plus a PopupWindow helper
 * that dims the screen behind the popup.
 */
package iq.alkafeel.alkafelpay.utils

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

fun View.makeVisible(){
    this.visibility = View.VISIBLE
}

fun View.makeGone(){
    this.visibility = View.GONE
}



/**
 * The popup must already be showing, because the root view's params are cast to
 * WindowManager.LayoutParams and that window is updated. A dimAmount of 0.3 darkens what lies
 * behind.
 */
fun PopupWindow.dimBehind() {
    val container = contentView.rootView
    val context = contentView.context
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val p = container.layoutParams as WindowManager.LayoutParams
    p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    p.dimAmount = 0.3f
    wm.updateViewLayout(container, p)
}
