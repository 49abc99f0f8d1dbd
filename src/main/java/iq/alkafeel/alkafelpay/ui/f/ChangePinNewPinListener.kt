/*
 * Validates a new PIN, then asks for the account password and carries the new PIN forward.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.model.Customer
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.common.Toasts

class ChangePinNewPinListener(
    val outer: ChangePinClick,
    val customer: Customer
) : Dialogs.PinDialogListener {


    override fun ok(sDialog: SweetAlertDialog, pin:String) {

        // The length must be exactly five characters. For example, 1234 or 123456 is rejected with
        // a toast, and the PIN dialog is left as it is.
        if (pin.length != 5) {
            Toasts.error(
                outer.outer.activity,
                "يجب ان يكون طول الرمز 5 ارقام"
            )
            return
        }

        Dialogs.inputDialog(
            outer.outer.requireActivity(),
            "ادخل الرمز السري الحالي لحسابك",
            ChangePinPasswordListener(this,pin)
        ).show()
    }
}
