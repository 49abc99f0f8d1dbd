/*
 * Puts the text on the clipboard, using the text itself as the clip's label, then confirms with a
 * success toast. A null context does nothing.
 */
package iq.alkafeel.alkafelpay.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import iq.alkafeel.common.Toasts

object CopyAndShareUtils {

    fun copy(context: Context?, text: String) {
        context ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        Toasts.success(context, "تم النسخ")
    }
}
