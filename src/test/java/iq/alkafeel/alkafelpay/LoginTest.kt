/*
 * Covers the login screen: a normal login that stores the customer, shows the balance and wallet
 * number and subscribes the push topics; empty fields; a wrong password; and QR codes. loginScreen
 * goes from the splash to the login activity. The QR tests start the scanner with the intent the
 * login screen asked for and hand its result back through receiveResult, as the platform would.
 */
package iq.alkafeel.alkafelpay

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.view.View
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.ui.QrScannerActivity
import iq.alkafeel.alkafelpay.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    private fun loginScreen(): LoginActivity = next(splash(), LoginActivity::class.java).get()

    @Test
    fun loginStoresTheAccountAndOpensMainWithTheBalance() {
        val main = login()
        // The seeded balance of 750,000 is shown with thousands separators and the currency.
        waitFor("the balance") { main.balance() == "750,000 د.ع" }
        assertEquals("7100123456780001", main.view<android.widget.TextView>(R.id.walletNumber).text.toString())
        assertEquals("أحمد علي حسن", storedCustomer()!!.name)
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.containsAll(listOf("all", "customers", "c_1")))
    }

    @Test
    fun emptyFieldsWarnAndAWrongPasswordShowsTheServersMessage() {
        val login = loginScreen()
        login.view<View>(R.id.loginButtonText).performClick()
        assertEquals("يرجى تعبئة جميع الحقول", toast())

        login.view<EditText>(R.id.username).setText("ahmed")
        login.view<EditText>(R.id.password).setText("wrong")
        login.view<View>(R.id.loginButtonText).performClick()
        // The expected text is read from the server's answer to the same credentials, under
        // state.message.
        val refused = post("login", "username" to "ahmed", "password" to "wrong").getAsJsonObject("state")["message"].asString
        waitFor("the refusal") { toast() == refused }
        // The refusal starts no activity and stores no customer.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(storedCustomer())
    }

    @Test
    fun aScannedLoginQrFillsTheFieldsAndLogsIn() {
        val login = loginScreen()
        login.view<View>(R.id.viaQRCode).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java, request.intent).setup().get()
        // A login QR holds the username and the password on two lines. The scanner finishes once
        // it has handled a result.
        scanner.handleResult(Result("kf-sara\nSaraPass1", null, null, BarcodeFormat.QR_CODE))
        assertTrue(scanner.isFinishing)
        shadowOf(login).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("kf-sara", login.view<EditText>(R.id.username).text.toString())
        // The filled fields log in, the main screen opens, and the scanned account is stored.
        next(login, iq.alkafeel.alkafelpay.ui.MainActivity::class.java)
        assertEquals("سارة أحمد علي", storedCustomer()!!.name)
    }

    @Test
    fun aQrInAnotherFormWarns() {
        val login = loginScreen()
        login.view<View>(R.id.viaQRCode).performClick()
        val request = shadowOf(login).nextStartedActivityForResult.intent
        // Content in another form, here a wallet value, is rejected with a toast and leaves the
        // username empty.
        shadowOf(login).receiveResult(request, Activity.RESULT_FIRST_USER, Intent().putExtra("content", "kwallet:7100123456780001"))
        assertEquals("صيغة خاطئة", toast())
        assertTrue(login.view<EditText>(R.id.username).text.isEmpty())
    }
}
