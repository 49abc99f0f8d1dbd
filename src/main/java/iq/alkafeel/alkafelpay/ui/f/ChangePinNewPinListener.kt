package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.viewModel.MainViewModel

class ChangePinNewPinListener(
    val outer: ChangePinPinListener,
    val pin:String
) : Dialogs.EditTextDialogListener {

    lateinit var dialog: SweetAlertDialog

    override fun ok(sDialog:SweetAlertDialog, string:String) {
        dialog = sDialog
        (outer.outer.outer.mainViewModel.value as MainViewModel)
            .changePIN(string,pin)
            .observe(
                outer.outer.outer.viewLifecycleOwner,
                ChangePinObserver(this,sDialog)
            )
    }
}
