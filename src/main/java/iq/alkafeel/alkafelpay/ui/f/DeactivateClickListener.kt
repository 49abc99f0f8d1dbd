/*
 * Deactivates the signed-in customer's account after the user confirms. A click closes the
 * fragment's popup and opens a confirm dialog whose wording depends on whether the customer has a
 * parent. On yes, it observes the shared view model's deactivation request and turns that same
 * dialog into a progress indicator while loading. Success opens LoginActivity and finishes the
 * current activity. BAD or ERROR closes the dialog and shows an error toast.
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
 * deactivate account
 */
internal class DeactivateClickListener(private val fragment: MainFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Nothing happens if the fragment is detached or the shared view model has no customer
        // loaded.
        fragment.activity?.let { activity ->

            fragment.mainViewModel.value.customer?.let {
                // a sub-account can be reactivated by its parent account
                val s = if(it.parent != null)
                    "يمكن اعادة تفعيل الحساب من قبل الحساب الرئيسي"
                else
                    "لا يمكن التراجع عن هذه العملية و يجب الرجوع الى مركز تسجيل الحسابات لاعادة تفعيل الحساب"

                // The popup menu is closed before the dialog opens, so it is not left showing
                // behind the confirmation.
                fragment.popupWindow.dismiss()

                Dialogs.confirm(activity,
                    "تعطيل الحساب؟",
                    s,
                    object : Dialogs.ConfirmDialogListener {
                        override fun onYes(dialog: SweetAlertDialog): Boolean {
                            // The observer is bound to the fragment's view lifecycle, so updates
                            // stop once the view is destroyed.
                            fragment.mainViewModel.value.deactivateCustomer().observe(fragment.viewLifecycleOwner,
                                Observer { response ->
                                    when(response.state) {
                                        RequestState.SUCCESS -> {

                                            dialog.dismiss()

                                            // The activity is read again because the request may
                                            // finish after the fragment has detached. Finishing it
                                            // after starting login takes the main screen off the
                                            // back stack.
                                            fragment.activity?.let {
                                                fragment.startActivity(Intent(it,LoginActivity::class.java))
                                                fragment.activity?.finish()
                                            }
                                        }
                                        // The confirm dialog itself becomes the spinner. Hiding
                                        // cancel and blocking back-press keep the user from
                                        // closing it while the request runs.
                                        RequestState.LOADING -> {
                                            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                                            dialog.showCancelButton(false)
                                            dialog.setCancelable(false)
                                        }
                                        RequestState.BAD -> {
                                            dialog.dismissWithAnimation()

                                            fragment.activity?.let {
                                                // Falls back to a generic network-failure text when
                                                // the response carries no message.
                                                Toasts.error(it, response.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                                            }
                                        }
                                        RequestState.ERROR -> {
                                            dialog.dismissWithAnimation()

                                            fragment.activity?.let {
                                                Toasts.error(it, response.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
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
}
