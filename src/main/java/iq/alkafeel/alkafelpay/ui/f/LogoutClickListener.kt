/*
 * Logs the customer out after confirmation. A click closes the fragment's popup, asks for
 * confirmation, and on yes observes the shared view model's logout request. The confirm dialog
 * turns into a progress indicator while loading. Success opens LoginActivity and finishes the
 * current activity. ERROR or BAD closes the dialog with an error toast.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.common.Toasts

/**
 * logout a customer
 * [MainFragment.popupWindow]
 */
internal class LogoutClickListener(private val fragment: MainFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Returning early when detached also skips closing the popup.
        if(fragment.activity == null) return

        fragment.popupWindow.dismiss()

        fragment.activity?.let {

            Dialogs.confirm(it,
                "تأكيد",
                "تسجيل الخروج؟",
                object : Dialogs.ConfirmDialogListener {
                    override fun onYes(dialog: SweetAlertDialog): Boolean {
                        // Observation follows the fragment's view lifecycle, so a response that
                        // arrives after the view is destroyed is not handled.
                        fragment.mainViewModel.value.logout().observe(fragment.viewLifecycleOwner,
                            Observer { response ->
                                when(response.state) {
                                    RequestState.SUCCESS -> {

                                        dialog.dismiss()

                                        // The activity is checked again because logout may
                                        // complete after the fragment has detached.
                                        fragment.activity?.let {
                                            fragment.startActivity(Intent(it,LoginActivity::class.java))
                                            fragment.activity?.finish()
                                        }
                                    }
                                    RequestState.LOADING -> {
                                        dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                                        // Unlike deactivation, the cancel button is left as it is
                                        // here; only cancelling through back-press is turned off.
                                        dialog.setCancelable(false)
                                    }
                                    // Both failure states share one branch and use a generic
                                    // network-failure text when the response has no message.
                                    RequestState.ERROR, RequestState.BAD -> {
                                        dialog.dismissWithAnimation()

                                        fragment.activity?.let {
                                            Toasts.error(it,
                                                response.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                                        }
                                    }
                                }
                            })

                        return true
                    }

                    override fun onNo(dialog: SweetAlertDialog): Boolean {
                        return true
                    }

                })
        }

    }
}
