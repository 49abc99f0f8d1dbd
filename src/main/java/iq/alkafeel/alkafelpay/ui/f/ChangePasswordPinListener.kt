/*
 * Checks the PIN entered before a password change and, if it matches, asks for the new password.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.utils.CryptoUtils
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.common.Toasts

class ChangePasswordPinListener(
    val outer: ChangePasswordClick
) : Dialogs.PinDialogListener {
    override fun ok(sDialog:SweetAlertDialog,pin:String) {

        // The PIN is hashed with md5, then sha224, then sha1, in that order, to be comparable with
        // the stored customer pin.
        val hashedInput = CryptoUtils.sha1(
            CryptoUtils.sha224(
                CryptoUtils.md5(pin)
            )
        )
        // If the customer or its pin is null, nothing happens.
        outer.outer.mainViewModel.value
            .customer?.pin?.also {
                if(hashedInput!=it) {
                    Toasts.error(
                        outer.outer.activity,
                        "رقم خاطئ")
                    // This return is inside an inline also, so it exits ok itself after the toast.
                    return
                }
                // The plain PIN is passed on for the later change request.
                Dialogs.inputDialog(
                    outer.outer.requireActivity(),
                    "ادخل الرمز السري الجديد",
                    ChangePasswordNewPasswordListener(this,pin)
                ).show()
            }

    }
}
