/*
 * Shows a form for creating or editing a sub account and sends it through SubAccountsViewModel.
 * The account id comes in the fragment arguments. When that id is set, the stored account is
 * loaded and fills the fields; otherwise the form starts blank. On submit, the input is checked
 * and then sent with addSubAccount, whose state stream drives a SweetAlert progress dialog, the
 * progress bar and the submit button. When a password was entered and the save succeeds, the
 * dialog becomes a QR code built from the username and password. Its confirm button broadcasts
 * "SubAccountAdded" and pops this fragment off the back stack.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.view.setPadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.pedant.SweetAlert.SweetAlertDialog

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.adapters.SpinnerAdapter
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.utils.AccountUtils
import iq.alkafeel.alkafelpay.utils.CrashUtils
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.utils.QRUtils
import iq.alkafeel.alkafelpay.utils.makeGone
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.alkafelpay.viewModel.SubAccountsViewModel
import iq.alkafeel.common.DensityUtils
import iq.alkafeel.common.Toasts
import iq.alkafeel.common.ui.Button
import iq.alkafeel.common.ui.EditText
import iq.alkafeel.common.ui.TextViewBold

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

/**
 * All view fields are lateinit and assigned in onCreateView, so they must not be touched before
 * the view is created.
 */
class SubAccountFragment : Fragment() , KoinComponent{

    /**
     * Zero unless the "id" argument is set. A value above zero makes the password optional on
     * submit, and the value is passed unchanged to both getSubAccount and addSubAccount.
     */
    private var id : Long = 0

    lateinit var orgIdTextView : View
    lateinit var orgIdHelpView : View

    lateinit var nameEditText : EditText
    lateinit var userNameEditText : EditText
    lateinit var passwordEditText : EditText
    lateinit var phoneEditText : EditText

    lateinit var exchangeLimitEditText : EditText
    lateinit var exchangeLimitTypeSpinner : AppCompatSpinner
    lateinit var notificationsSpinner : AppCompatSpinner
    lateinit var reportsSpinner : AppCompatSpinner

    lateinit var imageView : ImageView

    lateinit var button : Button
    lateinit var progressBar : ProgressBar

    val mainViewModel by sharedViewModel<MainViewModel>()
    val viewModel : SubAccountsViewModel by viewModel()

    /**
     * Reads the same "id" key that newInstance writes; with no arguments, id stays 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            id = it.getLong("id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_sub_account, container, false)
        orgIdTextView = view.findViewById(R.id.orgId)
        orgIdHelpView = view.findViewById(R.id.help1)
        nameEditText = view.findViewById(R.id.name)
        userNameEditText = view.findViewById(R.id.username)
        passwordEditText = view.findViewById(R.id.password)
        phoneEditText = view.findViewById(R.id.phone)
        exchangeLimitEditText = view.findViewById(R.id.limitAmount)
        exchangeLimitTypeSpinner = view.findViewById(R.id.limitType)
        notificationsSpinner = view.findViewById(R.id.notifications)
        reportsSpinner = view.findViewById(R.id.reports)
        imageView = view.findViewById(R.id.imageView)

        button = view.findViewById(R.id.submit)
        progressBar = view.findViewById(R.id.progressBar)

        // Each text field gets 8 dp of padding on all sides, converted to pixels through
        // DensityUtils.
        nameEditText.setPadding(DensityUtils.dp2px(8).toInt())
        userNameEditText.setPadding(DensityUtils.dp2px(8).toInt())
        passwordEditText.setPadding(DensityUtils.dp2px(8).toInt())
        phoneEditText.setPadding(DensityUtils.dp2px(8).toInt())
        exchangeLimitEditText.setPadding(DensityUtils.dp2px(8).toInt())

        // Options are listed by position; the selected index is what gets loaded into the spinner
        // and read back on submit.
        exchangeLimitTypeSpinner.setAdapter(
            SpinnerAdapter(
                requireContext(),
                listOf(
                    "بدون",
                    "يومي",
                    "اسبوعي",
                    "شهري",
                )
            )
        )

        notificationsSpinner.setAdapter(
            SpinnerAdapter(
                requireContext(),
                listOf(
                    "معطل",
                    "مفعل",
                )
            )
        )

        reportsSpinner.setAdapter(
            SpinnerAdapter(
                requireContext(),
                listOf(
                    "معطل",
                    "تقاير حركاته",
                    "كل التقارير",
                )
            )
        )

        // Every spinner starts on its first entry; the loaded account's values replace these
        // selections when they arrive.
        exchangeLimitTypeSpinner.setSelection(0)
        notificationsSpinner.setSelection(0)
        reportsSpinner.setSelection(0)

        return view
    }
    /**
     * The view model is given the customer's token before any request is made on it; if
     * mainViewModel has no customer, init is skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.customer?.let {
            viewModel.init(it.token)
        }

        // Observed with viewLifecycleOwner, so updates stop with the view. A null result leaves
        // the blank form as it is. The password field is never filled from the loaded data; only
        // its hint changes, and a missing phone or limit type falls back to "" or index 0.
        viewModel.getSubAccount(id).observe(viewLifecycleOwner){
            if (it != null){
                nameEditText.setText(it.name)
                userNameEditText.setText(it.username)
                passwordEditText.hint = "اكتب لتغيير كلمة السر او اتركه فارغا"
                phoneEditText.setText(it.phone ?: "")
                // A missing limit amount is shown as "0" and is not left empty.
                exchangeLimitEditText.setText((it.exChangeLimitAmount?.toLong() ?: 0L).toString())
                exchangeLimitTypeSpinner.setSelection(it.exChangeLimitType ?: 0)
                notificationsSpinner.setSelection(it.notifications)
                reportsSpinner.setSelection(it.reports)

            }
        }


        // One listener serves both the org id label and its help icon, and shows an info dialog
        // built as a styled string.
        val listener = View.OnClickListener {
            val text = SpannableStringBuilder()
            text.append("كل اسماء تسجيل دخول الحسابات تبدأ ب ")
            text.append("kf")
            // Applied right after "kf" is appended, so the range length-2 to length covers exactly
            // those two characters, for example 36 to 38 when the text is 38 long.
            text.setSpan(StyleSpan(Typeface.BOLD),
                text.length - 2, text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(Color.BLACK),
                text.length - 2, text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text.append(" و ")
            text.append("-")
            // Here length-1 to length covers only the "-" that was just appended.
            text.setSpan(StyleSpan(Typeface.BOLD),
                text.length - 1, text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(Color.BLACK),
                text.length - 2, text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text.append(" بدون مسافات بينهما وبين اسم تسجيل الدخول و لا يمكن حذفه من اسم تسجيل الدخول")
            Dialogs.info(activity!!, SpannableString.valueOf(text)).show()
        }

        orgIdHelpView.setOnClickListener(listener)
        orgIdTextView.setOnClickListener(listener)

        // Inputs are trimmed, except the limit amount, where an empty string becomes null and is
        // later sent as 0.
        button.setOnClickListener {
            val name = nameEditText.text?.toString()?.trim()

            val username = userNameEditText.text?.toString()?.trim()

            val password = passwordEditText.text?.toString()?.trim()
            val phone = phoneEditText.text?.toString()?.trim()
            val exchangeLimitAmount = exchangeLimitEditText.text?.toString()?.takeIf { it.isNotEmpty() }
            val exchangeLimitType = exchangeLimitTypeSpinner.selectedItem  as Int
            val notifications   = notificationsSpinner.selectedItem  as Int
            val report  = reportsSpinner.selectedItem  as Int

            // Name and username are always required; a password is required only when id is 0 or
            // less. For example, with id 0 and an empty password the fields warning is shown and
            // nothing is sent.
            if(name.isNullOrEmpty().not() && username.isNullOrEmpty().not() && (id > 0 || password.isNullOrEmpty().not())){
                // The username must start with an ASCII letter and contain only ASCII letters and
                // digits, so "ali2" passes while "2ali" and "ali_x" fail.
                if(username!!.matches(Regex("^[a-zA-Z][a-zA-Z\\d]*\$"))){
                    // The password rule is checked only when a password was typed; if it fails,
                    // the click handler returns before any dialog or request is created.
                    if(password.isNullOrEmpty().not())
                    password!!.let {
                        if (!AccountUtils.isPasswordValid(requireActivity(), it)) return@setOnClickListener
                    }
                    // The same dialog is used for the whole request: it shows loading, then
                    // becomes either the QR view or an error.
                    val pd = Dialogs.progressDialog(requireActivity(), "", false)
                    viewModel.addSubAccount(
                        id,
                        name!!,
                        username,
                        password,
                        phone ?: "",
                        notifications,
                        report,
                        exchangeLimitType,
                        exchangeLimitAmount?.toLong() ?: 0L
                    ).observe(viewLifecycleOwner){

                        // A final state re-enables the button, while LOADING disables it, so a
                        // second tap cannot start another request while one is running.
                        when(it.state){
                            RequestState.SUCCESS -> {
                                // The QR view is shown only when a password was entered. An edit
                                // with the password left empty simply closes the dialog and shows
                                // the saved toast.
                                if(password.isNullOrBlank().not())
                                    lifecycleScope.launch(Dispatchers.Default) {
                                        // The QR text is "kf-" plus the username, a newline, then
                                        // the password, built off the main thread. A null bitmap
                                        // closes the dialog and frees the button.
                                        val qr = QRUtils.create("kf-$username\n$password") ?: return@launch withContext(Dispatchers.Main) {
                                            pd.dismissWithAnimation()
                                            progressBar.makeGone()
                                            button.setEnabled(true)
                                        }
                                        withContext(Dispatchers.Main){
                                            pd.changeAlertType(SweetAlertDialog.NORMAL_TYPE)
                                            // Widens the dialog's loading area to hold the QR
                                            // view, at three quarters of the screen width in
                                            // integer pixels. For example, a 1080 px screen gives
                                            // 1080*3/4 = 810.
                                            pd.findViewById<View>(R.id.loading).run {
                                                setPadding(0, DensityUtils.dp2px(10).toInt(), 0, DensityUtils.dp2px(15).toInt())
                                                minimumWidth = DensityUtils.screenWidth() * 3/4
                                            }
                                            pd.setCustomView(createQRDialogView(qr))
                                            // The broadcast and popBackStack run only while the
                                            // fragment still has a context. Any exception while
                                            // closing is logged through CrashUtils and not
                                            // rethrown.
                                            pd.setConfirmButton("تم"){

                                                try {
                                                    pd.cancel()
                                                    context?.let { ctx ->
                                                        LocalBroadcastManager.getInstance(ctx)
                                                            .sendBroadcast(Intent("SubAccountAdded"))
                                                        activity?.supportFragmentManager?.popBackStack()//close this fragment
                                                    }
                                                } catch (e: Exception) {
                                                    CrashUtils.logCrash(e)
                                                }
                                            }
                                            // Button and progress bar are reset here, before the
                                            // confirm button is pressed, so the form is usable
                                            // again while the QR dialog is still open.
                                            progressBar.makeGone()
                                            button.setEnabled(true)
                                            Toasts.success(activity, "تم الحفظ")
                                        }
                                    }
                                else{
                                    pd.dismissWithAnimation()
                                    progressBar.makeGone()
                                    button.setEnabled(true)
                                    Toasts.success(activity, "تم الحفظ")
                                }
                            }
                            RequestState.LOADING -> {
                                progressBar.makeVisible()
                                button.setEnabled(false)
                            }
                            // BAD and ERROR are handled the same way: the open progress dialog
                            // becomes an error dialog with the server message, and the same
                            // message is shown as a toast.
                            RequestState.BAD, RequestState.ERROR -> {
                                progressBar.makeGone()
                                button.setEnabled(true)
                                pd.changeAlertType(SweetAlertDialog.ERROR_TYPE)

                                pd.setContentText(it.message)
                                Toasts.error(activity, it.message!!)
                            }
                            else -> {}
                        }
                    }
                }else{
                    Toasts.warn(activity,"حقل اسم المستخدم يحتوي على رموز غير مقبولة")
                }
            }else{
                Toasts.warn(activity,"رجى تعبئة جميع الحقول بشكل صحيح")
            }
        }
    }

    /**
     * Builds the content for the QR dialog: a bold centered info line above the bitmap, stacked in
     * a vertical LinearLayout that is centered and wraps its content.
     */
    fun createQRDialogView(bitmap : Bitmap) : View{
        val imageView = AppCompatImageView(requireActivity()).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            setImageBitmap(bitmap)
        }
        val infoTextView = TextViewBold(context!!).apply {
            gravity = Gravity.CENTER
            setPadding(8)
            text = "يمكنك استخدم الQR لتسجيل الدخول الى الحساب الثانوي"
            setTextColor(ContextCompat.getColor(requireContext(), R.color.md_black))
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            addView(infoTextView)
            addView(imageView)
            gravity = Gravity.CENTER
        }
    }

    /**
     * newInstance stores the id under "id" so that onCreate can read it back into the id field.
     */
    companion object {
        @JvmStatic
        fun newInstance(id: Long) =
            SubAccountFragment().apply {
                arguments = Bundle().apply {
                    putLong("id", id)
                }
            }
    }
}
