/*
 * Stateless click listener that closes its dialog with the animation and does nothing else.
 */
package iq.alkafeel.alkafelpay.ui.f

import cn.pedant.SweetAlert.SweetAlertDialog

object ChangePasswordErrorClick : SweetAlertDialog.OnSweetClickListener {
    override fun onClick(dialog: SweetAlertDialog) = dialog.dismissWithAnimation()
}
