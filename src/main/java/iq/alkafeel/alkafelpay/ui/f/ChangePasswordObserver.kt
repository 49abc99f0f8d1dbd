/*
 * Mirrors the state of a password change request onto one SweetAlertDialog that stays open
 * throughout. Each state update rewrites the title, buttons and content, then switches the alert
 * type. Loading shows a spinner with no buttons. Success, error and bad each leave a single
 * confirm button with its own click handler. Any other state leaves the dialog unchanged.
 */
package iq.alkafeel.alkafelpay.ui.f

import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class ChangePasswordObserver(
    private val sDialog:SweetAlertDialog
): Observer<StatefulResponse<APIResponse>> {

    override fun onChanged(response:StatefulResponse<APIResponse>) {

        when(response.state) {

            RequestState.SUCCESS -> {
                sDialog.apply {
                    setTitleText("تم تغيير الرمز السري")
                    showCancelButton(false)
                    setConfirmButton("تم",ChangePasswordSuccessClick)
                    changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                }

            }

            RequestState.LOADING -> {
                sDialog.apply {
                    setTitleText("جار التحميل")
                    showCancelButton(false)
                    // Both buttons are hidden while loading, so the user cannot act until a result
                    // arrives.
                    hideConfirmButton()
                    showContentText(false)
                    changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                }
            }

            RequestState.ERROR -> {
                sDialog.apply {
                    showCancelButton(false)
                    setConfirmButton("تم",ChangePasswordErrorClick)
                    setTitleText("فشلت العملية")
                    // ERROR takes the message from the response wrapper and falls back to a
                    // network failure text when it is null.
                    setContentText(response.message
                        ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                    changeAlertType(SweetAlertDialog.ERROR_TYPE)
                }
            }

            RequestState.BAD ->{

                sDialog.apply {
                    showCancelButton(false)
                    setTitleText("فشلت العملية")
                    setConfirmButton("تم",ChangePasswordBadClick)
                    // BAD reads the message from the body's state, so a reply that arrived but was
                    // rejected shows its own reason.
                    setContentText(response.data?.state?.message
                        ?:"فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                    changeAlertType(SweetAlertDialog.ERROR_TYPE)
                }
            }

            else -> {}
        }
    }
}
