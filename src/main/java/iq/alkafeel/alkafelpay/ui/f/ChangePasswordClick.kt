/*
 * Starts the password change: a click closes the popup menu and opens a PIN prompt whose answer
 * goes to ChangePasswordPinListener.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.view.View
import iq.alkafeel.alkafelpay.utils.Dialogs

class ChangePasswordClick(val outer:MainFragment): View.OnClickListener {
    override fun onClick(v:View) {
        // Skipped when the fragment is detached, since requireActivity would throw.
        if (outer.activity != null) {
            outer.popupWindow.dismiss()
            // the dialog title is left at its default
            Dialogs.enterPin(
                outer.requireActivity()
                , listener = ChangePasswordPinListener(this)
            ).show()
        }
    }
}
