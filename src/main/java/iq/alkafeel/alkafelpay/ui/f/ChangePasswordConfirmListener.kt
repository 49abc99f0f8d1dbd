/*
 * Sends the password change once the user answers the confirm dialog, passing along the new
 * password and the PIN kept from the earlier step.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.utils.Dialogs

class ChangePasswordConfirmListener(
    val outer: ChangePasswordNewPasswordListener,
    val newPassword: String
) : Dialogs.ConfirmDialogListener {

    override fun onYes(dialog: SweetAlertDialog): Boolean {
        sendChangeRequest(dialog,true)
        return false
    }

    override fun onNo(dialog: SweetAlertDialog): Boolean {
        sendChangeRequest(dialog,false)
        return false
    }

    /**
     * Yes maps to logout=true and no to logout=false. The result is observed for the view
     * lifecycle, and the same dialog goes to ChangePasswordObserver to show progress and outcome.
     */
    fun sendChangeRequest(sDialog: SweetAlertDialog, logout:Boolean) {
        outer.outer.outer.outer.mainViewModel.value
            .changePassword(newPassword,outer.pin,logout)
            .observe(
                outer.outer.outer.outer.viewLifecycleOwner,
                ChangePasswordObserver(sDialog)
            )
    }
}
