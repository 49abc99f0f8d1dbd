/*
 * Takes the password typed after the new PIN and sends both through the main view model's
 * changePIN. The result is observed on the fragment's view lifecycle.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.utils.Dialogs

class ChangePinPasswordListener(
    val outer: ChangePinNewPinListener,
    val pin:String
) : Dialogs.EditTextDialogListener {

    lateinit var dialog: SweetAlertDialog

    override fun ok(sDialog:SweetAlertDialog, string:String) {
        // Stored so that ChangePinObserver can reach the dialog later. ok must run before dialog
        // is read.
        dialog = sDialog
        outer.outer.outer.mainViewModel.value
            .changePIN(string,pin)
            .observe(
                outer.outer.outer.viewLifecycleOwner,
                ChangePinObserver(this,sDialog)
            )
    }
}
