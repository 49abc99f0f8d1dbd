package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.viewModel.MainViewModel

class ChangePasswordConfirmListener(
    val outer: ChangePasswordNewPinListener,
    val newPin: String
) : Dialogs.ConfirmDialogListener {

    override fun onYes(dialog: SweetAlertDialog): Boolean {
        sendChangeRequest(dialog,true)
        return false
    }

    override fun onNo(dialog: SweetAlertDialog): Boolean {
        sendChangeRequest(dialog,false)
        return false
    }

    fun sendChangeRequest(sDialog: SweetAlertDialog, logout:Boolean) {
        (outer.outer.outer.outer.mainViewModel.value as MainViewModel)
            .changePassword(newPin,outer.pin,logout)
            .observe(
                outer.outer.outer.outer.viewLifecycleOwner,
                ChangePasswordObserver(sDialog)
            )
    }
}
