/*
 * Closes the PIN dialog, then asks the fragment at the end of the outer chain to refresh.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog

class CancelAndRefreshClick(val outer: ChangePinPasswordListener): SweetAlertDialog.OnSweetClickListener{
    override fun onClick(dialog:SweetAlertDialog) {
        outer.dialog.cancel()
        outer.outer.outer.outer.refresh()
    }
}
