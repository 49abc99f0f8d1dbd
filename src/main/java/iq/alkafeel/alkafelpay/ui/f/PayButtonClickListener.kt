/*
 * Handles the pay button. It asks for the PIN, checks it against the stored customer's hash, and
 * shows a QR code of the customer's encrypted payment data in a dialog. The payload is built and
 * the QR bitmap drawn on the Default dispatcher inside the fragment's lifecycleScope, so that work
 * is cancelled if the fragment is destroyed. Back on the main thread, the progress dialog is
 * turned from a spinner into the code. Screen brightness is forced to full while the code shows
 * and restored when the dialog goes away.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.utils.CryptoUtils
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.utils.QRUtils
import iq.alkafeel.common.DensityUtils
import iq.alkafeel.common.Toasts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayButtonClickListener(private val fragment: MainFragment) : View.OnClickListener {

    override fun onClick(view: View?) {

        if (fragment.activity == null)
            return
        val activity = fragment.requireActivity()

        // If no customer is loaded, no PIN dialog is shown at all.
        val customer = fragment.mainViewModel.value.customer ?: return

        Dialogs.enterPin(activity, listener = object : Dialogs.PinDialogListener {
            override fun ok(sDialog: SweetAlertDialog, pin: String) {

                // The typed PIN is hashed with md5, then sha224, then sha1, and compared with
                // customer.pin. On a mismatch the method returns without dismissing the PIN
                // dialog.
                if (CryptoUtils.sha1(CryptoUtils.sha224(CryptoUtils.md5(pin))) != customer.pin) {
                    Toasts.error(activity, "رقم خاطئ")
                    return
                }

                sDialog.dismiss()

                //create a qr image for current customer

                val pd = Dialogs.progressDialog(activity, "", true)


                fragment.lifecycleScope.launch {

                    val codeBitmap = withContext(Dispatchers.Default) {
                        // The payload is hand-built JSON of token, time and pin. time is
                        // System.currentTimeMillis() at encoding, so each code carries a new
                        // timestamp.
                        val data = "{" +
                                "\"token\":\"${customer.token}" +
                                "\",\"time\":${System.currentTimeMillis()}" +
                                ",\"pin\":\"$pin\"}"
                        // Encrypted with the customer's own key. The outer JSON carries id2
                        // unencrypted next to the encrypted text e.
                        val qrCustomer = CryptoUtils.encrypt(data, customer.key)

                        var qrCustomer2 = "{" +
                                "\"id\":${customer.id2}" +
                                ",\"e\":\"$qrCustomer\"}"

                        // Every CR and LF is removed, including any inside the encrypted text, so
                        // the QR payload is a single line.
                        qrCustomer2 = qrCustomer2.replace("[\n\r]".toRegex(), "")

                        // The bitmap is the value of withContext, and it is handed back to the
                        // lifecycleScope coroutine on the main thread.
                        QRUtils.create(qrCustomer2)
                    }


                    val qrImageView = AppCompatImageView(fragment.requireActivity())

                    qrImageView.layoutParams = FrameLayout.LayoutParams(
                        WRAP_CONTENT,
                        WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }

                    // The same bitmap becomes the dialog's custom image and also the content of a
                    // centred image view used as its custom view.
                    pd.setCustomImage(BitmapDrawable(fragment.requireActivity().resources, codeBitmap))
                    qrImageView.setImageBitmap(codeBitmap)

                    // Switching to NORMAL_TYPE ends the spinner look.
                    pd.changeAlertType(SweetAlertDialog.NORMAL_TYPE)
                    val loadingContainer = pd.findViewById<View>(R.id.loading)
                    // The loading container gets 10 dp of padding above and 15 dp below, and a
                    // minimum width of half the screen: 540 px on a 1080 px wide display.
                    loadingContainer.setPadding(
                        0,
                        DensityUtils.dp2px(10).toInt(),
                        0,
                        DensityUtils.dp2px(15).toInt()
                    )
                    loadingContainer.minimumWidth = DensityUtils.screenWidth() / 2

                    pd.setCustomView(qrImageView)
                    // The confirm button dismisses the dialog, which runs the dismiss listener
                    // that restores brightness.
                    pd.setConfirmButton("تم") { pd.dismiss() }

                    //set screen brightness to full, restore it when the dialog is dismissed
                    val lp = activity.window.attributes
                    // The previous brightness is captured before it is forced to 1f, so the
                    // dismiss listener can put it back.
                    val od = lp.screenBrightness
                    lp.screenBrightness = 1f
                    activity.window.attributes = lp
                    pd.setOnDismissListener {
                        val lp2 = activity.window.attributes
                        lp2.screenBrightness = od
                        activity.window.attributes = lp2
                    }
                    // Cancelable, so the back key also dismisses the dialog and triggers the
                    // brightness restore.
                    pd.setCancelable(true)

                }

            }

        }).show()

    }
}
