/*
 * Closes the popup, then opens Urls.site in whichever app handles ACTION_VIEW. If no app can,
 * startActivity throws ActivityNotFoundException.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Intent
import android.net.Uri
import android.view.View
import iq.alkafeel.alkafelpay.source.Urls

/**
 * Account menu child 7: the terms, on the site.
 */
class TermsClickListener(private val fragment: MainFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.popupWindow.dismiss()
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Urls.site)))
    }
}
