/*
 * Takes the new password typed into a text dialog and checks it. It then asks whether the
 * account's other devices should be logged out, and hands the choice to
 * ChangePasswordConfirmListener.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.utils.AccountUtils
import iq.alkafeel.alkafelpay.utils.Dialogs

class ChangePasswordNewPasswordListener(
    val outer: ChangePasswordPinListener,
    val pin:String
) : Dialogs.EditTextDialogListener {
    override fun ok(sDialog:SweetAlertDialog,string:String) {
        sDialog.dismiss()
        // An invalid password ends the flow here, with the text dialog already closed.
        if(!AccountUtils.isPasswordValid(outer.outer.outer.requireActivity(),string)) return
        // If the fragment is detached, activity is null and the question is not asked.
        Dialogs.confirm(
            outer.outer.outer.activity ?: return,
            "تغيير الرمز",
            "هل تريد تسجيل الخروج من بقية الاجهزة المتصلة بحسابك؟",
            ChangePasswordConfirmListener(this,string),
            "نعم",
            "كلا"
        )
    }
}
