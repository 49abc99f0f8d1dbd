/*
 * Builds SweetAlert dialogs for progress, confirmation, errors, PIN entry, phone-number entry,
 * free text input and formatted info text. Most builders pass their view to custom(), which puts
 * it in a NORMAL_TYPE dialog with a confirm button and hands confirm clicks to a
 * ConfirmClickedDialogListener. progressDialog, confirm and error show their dialog before
 * returning it. The dialogs from custom, enterPin, directCharge, inputDialog and info are returned
 * unshown, so the caller must call show(). Results go back to the caller through the listener
 * interfaces declared here.
 */
package iq.alkafeel.alkafelpay.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.ui.c.pin.PinEntryView
import iq.alkafeel.common.DensityUtils
import iq.alkafeel.common.Toasts
import iq.alkafeel.common.ui.TextView

object Dialogs {

    /**
     * Shows the dialog at once and makes it non-cancelable, so back presses and outside taps do
     * not close it. The caller must keep the returned instance and dismiss it.
     */
    fun progressDialog(activity: Activity,title:String?, greenDim: Boolean = false): SweetAlertDialog {
        val customProgress = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
        customProgress.progressHelper.run {
            barColor = Color.parseColor("#A5DC86")
        }
        customProgress.setTitleText(title)
        customProgress.setCancelable(false)
        customProgress.show()
        return customProgress
    }

    fun confirm(
        activity: Activity,
        title: String?,
        message:String?,
        confirmDialogListener: ConfirmDialogListener,
        confirmText:String = "نعم",
        cancelText: String = "الغاء"
    ): SweetAlertDialog {
        // onYes and onNo decide whether the dialog closes. Returning true dismisses it with
        // animation, and returning false leaves it open, for example to keep the user on the
        // prompt.
        val confirmDialog = SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(title)
            .setContentText(message)
            .setConfirmText(confirmText)
            .showCancelButton(true)
            .setCancelText(cancelText)
            .setConfirmClickListener {
                if (confirmDialogListener.onYes(it))
                    it.dismissWithAnimation()
            }
            .setCancelClickListener {
                if (confirmDialogListener.onNo(it))
                    it.dismissWithAnimation()
            }

        // A cancel from back press or an outside tap also reports onNo. Its return value is
        // ignored here because the dialog is already closing.
        confirmDialog.setOnCancelListener {
            confirmDialogListener.onNo(confirmDialog)
        }

        confirmDialog.show()
        return confirmDialog
    }


    /**
     * Shows the dialog before returning it, with a single confirm button and no click listener set
     * in this code.
     */
    fun error(activity: Activity, message:String?): Dialog {
        val errorDialog = SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
            .setContentText(message)
            .setConfirmText("تم")
        errorDialog.show()
        return errorDialog

    }


    /**
     * The confirm click is only forwarded. With a null listener this code does nothing on click,
     * and each caller's listener decides whether to dismiss.
     */
    fun custom(activity: Activity, view: View?, confirmDialogListener: ConfirmClickedDialogListener? = null): SweetAlertDialog {
        val customDialog = SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
            .setCustomView(view)
            .setConfirmText("تم")
            .setConfirmClickListener { sDialog ->
                confirmDialogListener?.confirm(sDialog)
            }
        return customDialog
    }


    /**
     * Every view gets focus, but only a PinEntryView gets a soft-keyboard request, aimed at its
     * focused child. The !! throws if no InputMethodManager is returned.
     */
    private fun showKeyboard(v: View){
        v.requestFocus()
        if (v is PinEntryView) {
            val imm: InputMethodManager = ContextCompat.getSystemService(v.context, InputMethodManager::class.java)!!
            imm.showSoftInput(v.focusedChild, 0)
        }
    }

    /**
     * The listener receives the PIN only when pinEntryView.digits is 5. For any other count the
     * dialog still closes without calling the listener, so the user must reopen it.
     */
    fun enterPin(
        activity: Activity,
        message: String = "الرجاء إدخال الPIN",
        listener: PinDialogListener
    ): Dialog {

        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.dialog_pin,null)
        val pinEntryView = dialogView.findViewById<PinEntryView>(R.id.pinEntryView)
        val messageView = dialogView.findViewById<TextView>(R.id.message)
        messageView.text = message
        val pinDialog = custom(activity, dialogView, confirmDialogListener = object: ConfirmClickedDialogListener {

            override fun confirm(sDialog: SweetAlertDialog) {
                if (pinEntryView.digits == 5) {
                    listener.ok(sDialog, pinEntryView.text.toString())
                }
                sDialog.dismissWithAnimation()
            }
        })


        // The 50 ms post lets the dialog window appear before focus and the keyboard are
        // requested. Exceptions thrown while scheduling are logged through CrashUtils rather than
        // crashing.
        pinDialog.setOnShowListener {
            try {
                pinEntryView.postDelayed({
                    pinEntryView.requestFocus()
                    showKeyboard(pinEntryView)
                }, 50)

            } catch (e: Exception) {
                CrashUtils.logCrash(e)
            }
        }


        return pinDialog
    }
    /**
     * Each method returns true to close the dialog with animation, or false to keep it open.
     */
    interface ConfirmDialogListener{
        fun onYes(dialog: SweetAlertDialog):Boolean
        fun onNo(dialog: SweetAlertDialog):Boolean
    }

    interface PinDialogListener{
        fun ok(sDialog: SweetAlertDialog, pin: String)
    }

    /**
     * Used by directCharge and inputDialog to pass back the entered text.
     */
    interface EditTextDialogListener{
        fun ok(sDialog: SweetAlertDialog, string: String)
    }

    interface ConfirmClickedDialogListener{
        fun confirm(sDialog: SweetAlertDialog)
    }



    /**
     * The regex must match the whole input. For example, "07123456789" (11 characters) passes, but
     * "7123456789" and "071234567890" fail.
     */
    fun directCharge(activity:Activity,
                     title: String?,
                     editTextDialogListener: EditTextDialogListener): Dialog {
        val inflater = LayoutInflater.from(activity)
        val editTextDialogView = inflater.inflate(R.layout.dialog_direct_charge,null)
        val editText = editTextDialogView.findViewById<EditText>(R.id.editText)

        val editTextDialog = custom(activity, editTextDialogView, confirmDialogListener = object: ConfirmClickedDialogListener {
            override fun confirm(sDialog: SweetAlertDialog) {
                val number = editText.text
                // The number must be 11 digits starting with 07; otherwise the dialog closes after
                // the error toast, so the user must reopen it.
                if (number != null && Regex("07\\d{9}").matches(number)) {
                    // On success the dialog is left open, so the listener must dismiss it.
                    editTextDialogListener.ok(sDialog, number.toString())
                } else {
                    Toasts.error(activity,
                        "الرجاء قم بادخال رقم صحيح مكون من 11 رقم و يبدأ ب07"
                    )
                    sDialog.dismissWithAnimation()
                }
            }

        })

        // The cancel button calls cancel(), so any OnCancelListener runs as well.
        editTextDialog.setCancelButton("الغاء") {
            editTextDialog.cancel()
        }

        editTextDialog.setTitle(title)

        return editTextDialog
    }

    /**
     * Wraps a plain EditText in a FrameLayout with 8 dp padding. On confirm the text is passed on
     * unchecked and the dialog is not dismissed, so the listener must close it.
     */
    fun inputDialog(activity:Activity,title:String?, editTextDialogListener: EditTextDialogListener): Dialog {
        val view = FrameLayout(activity)
        view.layoutParams= FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        val padding = DensityUtils.dp2px(8).toInt()
        view.setPadding(padding, padding, padding, padding)
        val editText = iq.alkafeel.common.ui.EditText(activity)
        editText.layoutParams= FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        editText.background= ContextCompat.getDrawable(activity, R.drawable.bg_card_number)
        view.addView(editText)
        val editTextDialog = custom(activity, view, confirmDialogListener = object: ConfirmClickedDialogListener {
            override fun confirm(sDialog: SweetAlertDialog) {
                editTextDialogListener.ok(sDialog, editText.text.toString())
            }

        })

        editTextDialog.setCancelButton("الغاء") {
            editTextDialog.cancel()
        }

        editTextDialog.setTitle(title)

        return editTextDialog
    }

    /**
     * A Spanned message keeps its formatting, and the confirm button only dismisses the dialog.
     */
    fun info(activity: Activity, message:Spanned): SweetAlertDialog {
        val view=TextView(activity)
        val padding = DensityUtils.dp2px(8).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.text=message
        view.gravity= Gravity.CENTER
        return custom(activity,view,object :ConfirmClickedDialogListener{
            override fun confirm(sDialog: SweetAlertDialog) {
                sDialog.dismissWithAnimation()
            }
        })
    }


}
