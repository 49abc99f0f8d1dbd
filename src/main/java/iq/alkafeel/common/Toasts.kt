/*
 * error, warn and success look exactly the same: each forwards to show, which chooses LENGTH_LONG
 * only when long is true. Toast.makeText needs a thread with a looper, normally the main thread.
 */
package iq.alkafeel.common

import android.content.Context
import android.widget.Toast

/**
 * Short messages for errors, warnings and successes; nothing shows without a context.
 */
object Toasts {

    fun error(context: Context?, text: String, long: Boolean = false) = show(context, text, long)

    fun warn(context: Context?, text: String, long: Boolean = false) = show(context, text, long)

    fun success(context: Context?, text: String, long: Boolean = false) = show(context, text, long)

    private fun show(context: Context?, text: String, long: Boolean) {
        context ?: return
        Toast.makeText(context, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
