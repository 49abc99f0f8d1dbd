/*
 * Runs a two-step transfer screen: the user enters an amount and a 16-digit destination wallet
 * number, which can be typed, passed in as the "number" argument or scanned as a QR code, plus a
 * description. Submitting validates the fields, asks for a PIN whose hash is compared with the
 * customer's stored pin, then calls TransferViewModel.transfer1 to get a confirmation text. If the
 * user accepts that text, transfer2 performs the transfer, and the same SweetAlertDialog shows
 * progress and then success or the error message. The submit button and progress bar are toggled
 * together, so the button stays disabled while a request or dialog is open.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.ui.QrScannerActivity
import iq.alkafeel.alkafelpay.utils.CryptoUtils
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.utils.makeGone
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.alkafelpay.viewModel.TransferViewModel
import iq.alkafeel.common.DensityUtils
import iq.alkafeel.common.Toasts
import iq.alkafeel.common.ui.Button
import iq.alkafeel.common.ui.EditText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class TransferFragment : Fragment(), KoinComponent {

    companion object {
        /**
         * The number is stored under the "number" key, which onViewCreated reads to prefill the
         * destination field; a fragment built without it gets an empty field.
         */
        fun newInstance(number: String): TransferFragment {
            val f = TransferFragment()
            f.arguments = bundleOf("number" to number)
            return f
        }
    }

    /**
     * These views are bound in onCreateView and must not be touched before it has run.
     */
    lateinit var amount: EditText
    lateinit var walletNumber: EditText
    lateinit var description: EditText
    lateinit var scanQR: View
    lateinit var button: Button
    lateinit var progressBar: ProgressBar

    /**
     * transferViewModel is scoped to this fragment, while mainViewModel is shared with the
     * activity and supplies the logged-in customer and wallet.
     */
    private val transferViewModel : TransferViewModel by viewModel()
    val mainViewModel by sharedViewModel<MainViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view =  inflater.inflate(R.layout.fragment_transfer, container, false)

        amount = view.findViewById(R.id.amount)
        walletNumber = view.findViewById(R.id.walletNumber)
        description = view.findViewById(R.id.description)
        scanQR = view.findViewById(R.id.scanQR)
        button = view.findViewById(R.id.submit)
        progressBar = view.findViewById(R.id.progressBar)

        // 8 dp is converted to pixels once and applied as equal padding on all four sides of the
        // three input fields.
        val p = DensityUtils.dp2px(8).toInt()

        amount.setPadding(p,p,p,p)
        walletNumber.setPadding(p,p,p,p)
        description.setPadding(p,p,p,p)


        scanQR.setOnClickListener {
            // Request code 101 links the scanner result back to onActivityResult, so the two
            // values must stay equal.
            startActivityForResult(
                Intent(activity, QrScannerActivity::class.java),
                101
            )
        }

        return view

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_FIRST_USER counts as a successful scan, so RESULT_OK or a cancel from the
        // scanner is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_FIRST_USER) {
            val content = data?.getStringExtra("content")
            if(content != null){
                // scanned code is "kwallet:" followed by the 16-digit wallet number
                if(content.length == 24 && content.startsWith("kwallet:")){
                    // Dropping the 8-character prefix leaves exactly the 16 characters that the
                    // submit check requires.
                    val value = content.substring(8)
                    walletNumber.setText(value)
                }else{
                    Toasts.warn(activity, "صيغة خاطئة")
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val customer = mainViewModel.customer
        val wallet = mainViewModel.wallet

        // The argument is applied before the null check, so the number is shown even when no
        // customer is loaded.
        val number = arguments?.getString("number") ?: ""
        walletNumber.setText(number)

        // Without a customer or wallet, the submit button never gets a listener and tapping it
        // does nothing.
        if(customer == null || wallet == null)
            return

        transferViewModel.init(customer.token)

        button.setOnClickListener(View.OnClickListener {

            val amountValue = amount.text?.toString()
            val walletNumberValue = walletNumber.text?.toString()
            val descriptionValue = description.text?.toString() ?: ""

            // The amount is checked only by text length: "100" passes, while "99" or an empty
            // field is rejected; no numeric parsing happens here.
            if((amountValue?.length ?: 0) < 3)
                return@OnClickListener Toasts.warn(activity, "يرجى ادخال مبلغ صحيح")

            if((walletNumberValue?.length ?: 0) != 16)
                return@OnClickListener Toasts.warn(activity, "يرجى ادخال رقم حساب صحيح")

            // Both !! are covered by the length checks above, which treat null as length 0 and
            // reject it.
            transfer1(walletNumberValue!!,amountValue!!,wallet.id, descriptionValue)

        })

    }

    private fun transfer1(walletNumberValue: String,amountValue: String,walletId: Long, descriptionValue : String){

        // The button is disabled before the PIN dialog opens to block double submission; each
        // outcome below re-enables it.
        button.isEnabled = false
        progressBar.makeVisible()

        activity?.let{

            Dialogs.enterPin(it, listener = object : Dialogs.PinDialogListener{
                override fun ok(sDialog: SweetAlertDialog, pin: String) {

                    // the stored pin is sha1(sha224(md5(pin)))
                    val md5 = CryptoUtils.md5(pin)
                    val sha224 = CryptoUtils.sha224(md5)
                    val sha1 = CryptoUtils.sha1(sha224)

                    // If the stored customer pin is null, the let block is skipped and no request
                    // is made.
                    mainViewModel.customer?.pin?.let { customerPin ->

                        if(sha1 != customerPin)
                            return Toasts.error(activity, "رقم خاطئ")

                        // The empty listener replaces the one attached in apply below, so closing
                        // the PIN dialog here does not re-enable the button while the request
                        // runs.
                        sDialog.setOnDismissListener {  }
                        sDialog.dismiss()

                        // The raw pin is passed on rather than its hash, and the description is
                        // not part of this first step; it is sent only in transfer2.
                        transferViewModel.transfer1(walletNumberValue,amountValue,walletId,pin)
                            .observe(viewLifecycleOwner, Observer { response ->
                                when(response.state){
                                    RequestState.SUCCESS -> {
                                        // The confirmation text from the response is shown for the
                                        // user to approve before transfer2 is called.
                                        Dialogs.confirm(activity!!, "تأكيد", response.data?.confirmation, object : Dialogs.ConfirmDialogListener{
                                            override fun onYes(dialog: SweetAlertDialog): Boolean {

                                                // The confirm dialog is turned into a
                                                // non-cancellable spinner and handed to transfer2,
                                                // which later switches it to success or error.
                                                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                                                dialog.contentText = ""
                                                dialog.titleText = ""
                                                dialog.setCancelable(false)
                                                dialog.showCancelButton(false)

                                                transfer2(walletNumberValue,amountValue,walletId,descriptionValue,pin , dialog)

                                                return false
                                            }

                                            override fun onNo(dialog: SweetAlertDialog): Boolean {

                                                button.isEnabled = true
                                                progressBar.makeGone()

                                                // Declining restores the form so the user can edit
                                                // the fields and submit again.
                                                return true
                                            }

                                        })
                                    }

                                    RequestState.BAD -> {

                                        button.isEnabled = true
                                        progressBar.makeGone()

                                        // BAD shows its message in an error dialog, while ERROR
                                        // below uses only a toast.
                                        Dialogs.error(activity!!, response.message!!)
                                    }

                                    RequestState.ERROR -> {

                                        button.isEnabled = true
                                        progressBar.makeGone()

                                        Toasts.error(activity, response.message!!)
                                    }
                                    else -> {
                                        // Any other state, such as loading, keeps the button
                                        // disabled and the spinner visible.
                                        button.isEnabled = false
                                        progressBar.makeVisible()
                                    }
                                }
                            })

                    }

                }

            } ).apply {
                // If the PIN dialog is dismissed without a correct PIN, for example by cancelling,
                // the button and spinner are restored.
                setOnDismissListener {
                    button.isEnabled = true
                    progressBar.makeGone()
                }
            }.show()
        }

    }

    private fun transfer2(walletNumberValue: String,amountValue: String,walletId: Long, descriptionValue : String,pin: String, dialog: SweetAlertDialog) {

        transferViewModel.transfer2(walletNumberValue,amountValue,walletId,descriptionValue,pin)
            .observe(viewLifecycleOwner, Observer { response ->

                button.isEnabled = true
                // The button and spinner are reset on every emission, before the state is checked.
                progressBar.makeGone()

                when(response.state){

                    RequestState.SUCCESS -> {

                        // The confirm button only cancels the dialog, and the form fields keep
                        // their values.
                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                        dialog.contentText = "تم التحويل"
                        dialog.setConfirmButton("تم"){
                            dialog.cancel()
                        }

                    }

                    // BAD and ERROR share one path here, unlike in transfer1, because the message
                    // is shown inside the existing dialog.
                    RequestState.BAD,
                    RequestState.ERROR -> {

                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                        dialog.contentText = response.message
                        dialog.setConfirmButton("تم"){
                            dialog.cancel()
                        }

                    }



                }

            })

    }



}
