/*
 * Shared dialog button handler that only dismisses its dialog with the animation.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog

object ChangePasswordBadClick : SweetAlertDialog.OnSweetClickListener {
    override fun onClick(dialog: SweetAlertDialog) = dialog.dismissWithAnimation()
}
