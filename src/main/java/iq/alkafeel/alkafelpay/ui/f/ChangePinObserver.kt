/*
 * Reflects a PIN change request on the dialog that asked for the password. Loading and success
 * reuse that dialog and remove its custom view and content text. Error and bad dismiss it and show
 * a toast instead. On success, the pin from the response is written into the customer object held
 * up the listener chain.
 */
package iq.alkafeel.alkafelpay.ui.f

import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.response.ChangePINResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.common.Toasts

class ChangePinObserver(
    val outer: ChangePinPasswordListener,
    val sDialog: SweetAlertDialog
) : Observer<StatefulResponse<ChangePINResponse>> {

    override fun onChanged(response:StatefulResponse<ChangePINResponse>) {

        when (response.state) {
            RequestState.SUCCESS -> sDialog.apply {

                // The custom view is cleared so the earlier input no longer shows under the
                // success message.
                setCustomView(null)
                setContentText("")
                setTitle("تم تغيير الPIN")
                showCancelButton(true)
                // Only the cancel button stays. It closes the dialog and refreshes the fragment
                // through CancelAndRefreshClick.
                setCancelClickListener(CancelAndRefreshClick(outer))
                hideConfirmButton()
                changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                // This customer is the same instance ChangePinClick read from the view model, so
                // the new value is what later PIN checks compare against.
                outer.outer.customer.pin = response.data!!.pin!!
            }


            RequestState.LOADING -> {
                sDialog.apply {
                    setTitle("جار التحميل")
                    showCancelButton(false)
                    showContentText(false)
                    setCustomView(null)
                    setContentText("")
                    changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                }
            }

            RequestState.ERROR -> {
                sDialog.dismissWithAnimation()
                Toasts.error(
                    outer.outer.outer.outer.activity,
                    response.message?:"فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                )
            }


            RequestState.BAD -> {
                sDialog.dismissWithAnimation()
                Toasts.error(
                    outer.outer.outer.outer.activity,
                    response.data?.state?.message
                        ?:"فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                )
            }

            else -> {}
        }
    }
}
