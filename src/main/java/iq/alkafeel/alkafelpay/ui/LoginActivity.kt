/*
 * Runs the login screen: it reads a username and password, starts a login through the view model,
 * and shows progress, errors or the next screen depending on each request state it observes. A
 * global layout listener on the root view hides the sub-logo while the soft keyboard is open. A QR
 * scan can fill in both fields instead, and then the same click handler runs as if the user had
 * tapped the button. On success it saves a timestamp in the app's shared preferences, opens the
 * main activity and finishes itself.
 */
package iq.alkafeel.alkafelpay.ui

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.utils.makeGone
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.LoginViewModel
import iq.alkafeel.common.Toasts
import iq.alkafeel.common.ui.EditText

import java.util.Date

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : AppCompatActivity() {

    // views
    private lateinit var rootLayout: View
    private lateinit var subLogo: View
    private lateinit var loginButton: CardView

    private lateinit var usernameField: EditText
    private lateinit var passwordField: EditText

    // view model
    internal val loginViewModel by viewModel<LoginViewModel>()

    // Detects the soft keyboard by comparing the root view height with the visible display frame
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // When the platform does not define a dimension, the lookup returns 0, and that bar then
        // counts as 0 pixels high.
        val navigationBarResourceId: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val navigationBarHeight: Int = if (navigationBarResourceId > 0) {
            resources.getDimensionPixelSize(navigationBarResourceId)
        }
        else{
            0
        }
        val statusBarResourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight: Int = if (statusBarResourceId > 0) {
            resources.getDimensionPixelSize(statusBarResourceId)
        }
        else{
            0
        }
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        val screenHeight: Int = rootLayout.rootView.height
        // The height not covered by the two bars or the visible frame is taken as the keyboard.
        // For example, a 2000 px root with a 60 px status bar, a 120 px navigation bar and an 1820
        // px frame gives 0, so the keyboard counts as hidden. An 800 px keyboard shrinks the frame
        // to 1020 and gives 800.
        val keypadHeight: Int = screenHeight - (statusBarHeight + navigationBarHeight + r.height())
        // Zero and negative results both count as hidden, since the bar sizes may not match the
        // real insets.
        if (keypadHeight <= 0) {
            onHideKeyboard()
        } else {
            onShowKeyboard()
        }
    }

    private fun onHideKeyboard(){
        subLogo.makeVisible()
    }

    private fun onShowKeyboard(){
        subLogo.makeGone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // init views
        rootLayout = findViewById(R.id.root)
        subLogo = findViewById(R.id.subLogo)


        loginButton = findViewById(R.id.loginButton)

        val loginButtonText = findViewById<View>(R.id.loginButtonText)

        usernameField = findViewById(R.id.username)
        passwordField = findViewById(R.id.password)


        val progressView = findViewById<View>(R.id.progressBar)

        val viaQRCode = findViewById<View>(R.id.viaQRCode)

        // listen for keyboard visibility changes
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)

        // The view model is only called when both fields hold at least one character. Otherwise a
        // warning toast is shown.
        loginButtonText.setOnClickListener {
            val username : String? = usernameField.text?.toString()
            val password = passwordField.text?.toString()

            if ((username?.length ?:0) > 0 && (password?.length ?:0) > 0){
                // Each click starts a new login call and adds a new observer on its result, tied
                // to this activity's lifecycle.
                loginViewModel.login(username!!, password!!).observe(this@LoginActivity){
                    when(it.state){
                        RequestState.LOADING -> {
                            // This animates the swap of the button label for the progress bar
                            // inside the card.
                            TransitionManager.beginDelayedTransition(
                                loginButton,
                                AutoTransition().setDuration(200)
                            )
                            loginButtonText.makeGone()
                            progressView.makeVisible()
                        }

                        // ERROR and BAD both bring back the button label so the user can try
                        // again, and they show the message as an error toast.
                        RequestState.ERROR, RequestState.BAD -> {
                            TransitionManager.beginDelayedTransition(
                                loginButton,
                                AutoTransition().setDuration(200)
                            )
                            loginButtonText.makeVisible()
                            progressView.makeGone()
                            Toasts.error(this@LoginActivity, it.message!!, true)
                        }

                        RequestState.SUCCESS -> {

                            val data = it.data!!

                            // The current time in milliseconds is stored under key "t" before the
                            // main screen opens.
                            getKoin().rootScope.get<SharedPreferences>()
                                .edit()
                                .putLong("t", Date().time)
                                .apply()

                            startMain()
                        }

                        else -> {}
                    }
                }

            }
            else{
                Toasts.warn(this@LoginActivity, "يرجى تعبئة جميع الحقول")
            }
        }

        viaQRCode.setOnClickListener {
            // Request code 101 must match the check in onActivityResult, or the scan result is
            // ignored.
            startActivityForResult(Intent(this@LoginActivity, QrScannerActivity::class.java), 101)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_FIRST_USER from the scanner is handled, so a cancelled scan does nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_FIRST_USER){
            if (data?.getStringExtra("content") != null){
                val text = data.getStringExtra("content")!!

                if (text.isNotBlank()){

                    // The scanned text must hold exactly two lines, username then password. For
                    // example, "user\npass" splits into two parts, but a trailing newline gives
                    // three and is rejected.
                    val lines = text.split("\n")
                    if(lines.size == 2){
                        val username = lines[0]
                        val password = lines[1]

                        usernameField.setText(username)
                        passwordField.setText(password)

                        // Clicking the label runs the same validation and login flow as a manual
                        // tap.
                        findViewById<View>(R.id.loginButtonText).callOnClick()
                    }else{
                        Toasts.warn(this@LoginActivity, "صيغة خاطئة")
                    }
                }else {
                    Toasts.warn(this@LoginActivity, "صيغة خاطئة")
                }
            }
        }
    }

    /**
     * The extra tells the main activity it was opened from login. finish() removes this screen
     * from the back stack.
     */
    internal fun startMain(){
        this@LoginActivity.apply {
            startActivity(Intent(this, MainActivity::class.java).apply {
                putExtra("fromLogin", true)
            })
            finish()
        }
    }
}
