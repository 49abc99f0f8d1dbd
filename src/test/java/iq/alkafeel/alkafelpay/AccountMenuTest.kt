/*
 * Drives the account menu of a logged-in main screen through Robolectric against the payments
 * server, and checks both the app's stored state and the server's answers. Menu children are
 * reached by index: 8 logs out, 9 changes the PIN, 10 changes the password and 11 deactivates.
 * Server checks go through post, so they see the server's state as another device would.
 */
package iq.alkafeel.alkafelpay

import android.view.View
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.utils.CryptoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AccountMenuTest : AppTest() {

    /**
     * The same hash chain the pay button compares with customer.pin.
     */
    private fun hash(pin: String) = CryptoUtils.sha1(CryptoUtils.sha224(CryptoUtils.md5(pin)))

    /**
     * Reads state.code from a raw reply, where 1 means success.
     */
    private fun code(response: com.google.gson.JsonObject) = response.getAsJsonObject("state")["code"].asInt

    @Test
    fun changePinStoresTheServersNewPinWhichThePayButtonThenTakes() {
        val main = login()
        accountMenu(main, 9)
        type("1234")
        assertFalse("a 4-digit PIN goes no further", dialog().isShowing)
        accountMenu(main, 9)
        type("24680")
        // With a wrong password the server refuses, so the stored hash must still be that of the
        // old PIN 12345.
        type("Wrong1234")
        waitFor("the refusal") { toast() != null }
        assertEquals(hash("12345"), storedCustomer()!!.pin)

        accountMenu(main, 9)
        type("24680")
        type("Secret123")
        // Polls until the stored customer holds the new hash. A success dialog and a transfer
        // accepted with PIN 24680 then show the server took the change.
        waitFor("the change") { storedCustomer()!!.pin == hash("24680") }
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog().alertType)
        assertEquals(1, code(post("transfer1", "token" to token("ahmed", "Secret123"), "number" to "7100123456780002",
            "amount" to "1000", "walletId" to "11", "pin" to "24680")))

        // The pay button now accepts 24680, and its dialog turns to NORMAL_TYPE once the QR is
        // shown.
        main.view<View>(R.id.payIconContainer).performClick()
        type("24680")
        waitFor("the QR dialog") { dialog().alertType == SweetAlertDialog.NORMAL_TYPE && dialog().isShowing }
    }

    @Test
    fun changePinIsRefusedToASubAccount() {
        accountMenu(login("kf-sara", "SaraPass1"), 9)
        // A sub-account gets the refusal dialog at once, before any PIN is asked.
        assertEquals("لا تمتلك الصلاحية", dialog().contentText)
    }

    @Test
    fun changePasswordWithLogoutOfOtherDevices() {
        // A token from a separate login, taken before the change, stands for a second device.
        val otherDevice = token("ahmed", "Secret123")
        val main = login()
        accountMenu(main, 10)
        type("12345")
        type("short")
        assertEquals("يجب ان يكون طول الرمز السري 8 رموز او اكثر", toast())
        accountMenu(main, 10)
        type("12345")
        type("NewSecret9")
        // Confirms logging out of the other devices.
        press()
        waitFor("the result") { dialog().alertType == SweetAlertDialog.SUCCESS_TYPE }
        press()
        assertFalse(dialog().isShowing)
        assertEquals(1, code(post("login", "username" to "ahmed", "password" to "NewSecret9")))
        assertNotEquals(1, code(post("login", "username" to "ahmed", "password" to "Secret123")))
        // The earlier device's token is refused with -4, while the token stored after the change
        // still relogs with 1.
        assertEquals(-4, code(post("relogin", "token" to otherDevice)))
        assertEquals(1, code(post("relogin", "token" to storedCustomer()!!.token)))
    }

    @Test
    fun changePasswordShowsAWrongPinAndTheServersRefusalAndAFailure() {
        val main = login()
        accountMenu(main, 10)
        type("11111")
        // 11111 fails the local hash check and shows the same wrong-PIN toast text as the pay
        // button.
        assertEquals("رقم خاطئ", toast())

        // The server's PIN becomes 13579 while the app still stores the hash of 12345, so the
        // local check passes and the server then refuses.
        post("changePIN", "token" to token("ahmed", "Secret123"), "password" to "Secret123", "pin" to "13579")
        accountMenu(main, 10)
        type("12345")
        type("NewSecret9")
        // Cancel keeps the other devices logged in, but the request is still sent.
        press(cn.pedant.SweetAlert.R.id.cancel_button)
        waitFor("the refusal") { dialog().alertType == SweetAlertDialog.ERROR_TYPE }
        // A server refusal must not be shown with the connection-failure text.
        assertNotEquals("فشل التحميل, تحقق من الاتصال بشبكة الانترنت", dialog().contentText)
        press()
        assertFalse(dialog().isShowing)

        // With the server stopped, the same flow must end in the connection-failure message.
        server.stop()
        accountMenu(main, 10)
        type("12345")
        type("NewSecret9")
        press()
        waitFor("the failure") { dialog().alertType == SweetAlertDialog.ERROR_TYPE }
        assertEquals("فشل التحميل, تحقق من الاتصال بشبكة الانترنت", dialog().contentText)
    }

    @Test
    fun deactivateRemovesTheAccountAndTheServerRefusesItsLogin() {
        val main = login()
        // After child 11 and a confirm, the app goes to login and drops the stored customer, and
        // the server answers -7 to the old credentials.
        accountMenu(main, 11)
        press()
        next(main, LoginActivity::class.java)
        waitFor("the account removed") { storedCustomer() == null }
        assertEquals(-7, code(post("login", "username" to "ahmed", "password" to "Secret123")))
    }

    @Test
    fun logoutResetsLocalDataAndTheNextStartGoesToLogin() {
        val main = login()
        val token = storedCustomer()!!.token
        accountMenu(main, 8)
        press()
        next(main, LoginActivity::class.java)
        waitFor("local data reset") { storedCustomer() == null }
        // Logout also leaves no Firebase topic subscribed.
        assertTrue(com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribedTopics.isEmpty())
        assertEquals(-4, code(post("relogin", "token" to token)))
        // A new splash goes straight to login, since nothing is stored.
        next(splash(), LoginActivity::class.java)
    }

    @Test
    fun aLogoutTheServerRefusesClosesItsSpinnerAndSaysWhy() {
        val main = login()
        // Logging out on the server first makes the app's own logout request fail.
        post("logout", "token" to storedCustomer()!!.token)
        accountMenu(main, 8)
        val confirm = dialog()
        press()
        waitFor("the refusal") { toast() == "انتهت الجلسة, يرجى تسجيل الدخول مجددا" }
        // The confirm dialog must close even though the logout failed.
        waitFor("the spinner to close") { !confirm.isShowing }
    }
}
