/*
 * Tests the wallet screens of MainActivity under Robolectric. PIN-protected payment produces a QR
 * whose payload is checked by decrypting it, the account and about screens are read, and transfers
 * are checked by typed and scanned wallet numbers, with balances confirmed through the server's
 * login answer. Screens are found as the last fragment in mainFrame, so helpers always act on what
 * is on top. The tests expect the primary account to start at 750,000 with PIN 12345 and the
 * receiving wallet at 420,000, since both balance checks start from those figures.
 */
package iq.alkafeel.alkafelpay

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonParser
import iq.alkafeel.alkafelpay.ui.MainActivity
import iq.alkafeel.alkafelpay.ui.c.pin.PinEntryView
import iq.alkafeel.alkafelpay.ui.f.AboutAppFragment
import iq.alkafeel.alkafelpay.ui.f.TransferFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * NATIVE graphics draw real pixels into bitmaps. The QR images read back with qr() need that,
 * since the legacy mode does not render drawing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletScreensTest : AppTest() {

    private fun SweetAlertDialog.confirm() = getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()

    /** The screen on top of the main frame. */
    private fun MainActivity.screen() = supportFragmentManager.fragments.last { it.id == R.id.mainFrame }

    private fun MainActivity.top(): View = screen().requireView()

    private fun <V : View> MainActivity.top(id: Int): V = top().findViewById(id)

    /**
     * Assumes the image already has a drawable; callers wait for one first.
     */
    private fun qr(image: ImageView) = qr(image.drawable.toBitmap())

    /**
     * Collects every ImageView in the tree, depth first in child order.
     */
    private fun ViewGroup.images(): List<ImageView> = (0 until childCount).flatMap {
        when (val v = getChildAt(it)) { is ImageView -> listOf(v); is ViewGroup -> v.images(); else -> emptyList() }
    }

    @Test
    fun payAsksThePinAndShowsTheEncryptedQr() {
        // Sets the PIN on the server before login, using one with a leading zero, so the typed
        // "01234" must be kept as text.
        post("changePIN", "token" to token("ahmed", "Secret123"), "password" to "Secret123", "pin" to "01234")
        val main = login()
        waitFor("the balance") { main.balance() == "750,000 د.ع" }
        main.view<View>(R.id.payIconContainer).performClick()
        type("54321")
        assertEquals("رقم خاطئ", toast())

        main.view<View>(R.id.payIconContainer).performClick()
        type("01234")
        var image: ImageView? = null
        waitFor("the QR dialog") {
            // Takes the first image wider than 100 px, which skips the dialog's small icons and
            // finds the QR.
            image = (dialog().window!!.decorView as ViewGroup).images().firstOrNull { it.drawable != null && it.drawable.intrinsicWidth > 100 }
            image != null
        }
        val content = JsonParser.parseString(qr(image!!)).asJsonObject
        assertEquals(1001, content["id"].asInt)
        val sealed = Base64.decode(content["e"].asString, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The payload is a 12-byte IV followed by ciphertext ending in a 128-bit tag. For an
        // n-byte payload, bytes 0 to 11 are the IV and the remaining n-12 bytes go to doFinal. The
        // AES key is the raw bytes of the stored customer's key string.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(storedCustomer()!!.key.toByteArray(), "AES"), GCMParameterSpec(128, sealed, 0, 12))
        val data = JSONObject(String(cipher.doFinal(sealed, 12, sealed.size - 12)))
        assertEquals(storedCustomer()!!.token, data.getString("token"))
        assertEquals("01234", data.getString("pin"))
        // The timestamp is in milliseconds and must fall within the minute before the check.
        assertTrue(System.currentTimeMillis() - data.getLong("time") in 0..60_000)
    }

    @Test
    fun aboutAccountShowsAPrimaryAccountCopiesItsNumberAndDrawsItsQr() {
        val main = login()
        waitFor("the balance") { main.balance() == "750,000 د.ع" }
        // Menu item 0 opens the account details; item 4, used further down, opens the about
        // screen.
        accountMenu(main, 0)
        assertEquals("أحمد علي حسن", main.top<TextView>(R.id.name).text.toString())
        assertEquals("7100123456780001", main.top<TextView>(R.id.walletNumber).text.toString())
        assertEquals("رئيسي", main.top<TextView>(R.id.type).text.toString())
        // A primary account hides both the parent line and the spending-limit line.
        assertEquals(View.GONE, main.top<View>(R.id.parent).visibility)
        assertEquals(View.GONE, main.top<View>(R.id.exchangeLimit).visibility)
        main.top<View>(R.id.copyIcon).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("7100123456780001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("تم النسخ", toast())
        val qrImage = main.top<ImageView>(R.id.qrImageView)
        waitFor("the wallet QR") { qrImage.drawable != null }
        // The wallet QR carries "kwallet:" plus the number, the same form the scan and link tests
        // feed in.
        assertEquals("kwallet:7100123456780001", qr(qrImage))
    }

    @Test
    fun aboutAccountShowsASubAccountsParentAndLimit() {
        // The sub-account logs in with the "kf-" prefix, and its details show its parent and daily
        // limit.
        val main = login("kf-sara", "SaraPass1")
        waitFor("the balance") { main.balance() == "50,000 د.ع" }
        accountMenu(main, 0)
        assertEquals("ثانوي", main.top<TextView>(R.id.type).text.toString())
        assertEquals("الحساب الرئيسي: أحمد علي حسن", main.top<TextView>(R.id.parent).text.toString())
        assertEquals("يسمح بصرف 25,000 د.ع في كل يوم", main.top<TextView>(R.id.exchangeLimit).text.toString())
    }

    @Test
    fun aboutAppOpensFromTheMenuAndBackReturns() {
        val main = login()
        accountMenu(main, 4)
        assertTrue(main.screen() is AboutAppFragment)
        assertEquals("نسخة التطبيق: 1.0.8", main.top<TextView>(R.id.version).text.toString())
        waitFor("the image") { main.top<ImageView>(R.id.imageView).drawable != null }
        main.top<View>(R.id.backIcon).performClick()
        idle()
        assertTrue(main.supportFragmentManager.fragments.none { it is AboutAppFragment })
    }

    /**
     * Reads another wallet's balance by logging it in on the server, so the receiving side can be
     * checked without the UI.
     */
    private fun balanceOf(username: String, password: String) =
        post("login", "username" to username, "password" to password).getAsJsonObject("wallet")["balance"].asLong

    /** Opens the transfer screen from the main screen and fills it. */
    private fun MainActivity.transfer(amount: String, number: String?) {
        // The transfer screen opens only when it is not already on top. Repeated calls therefore
        // reuse the form, and a null number keeps whatever the field already holds, such as a
        // scanned value.
        if (screen() !is TransferFragment) {
            view<View>(R.id.main_transfer).performClick()
            idle()
        }
        top<EditText>(R.id.amount).setText(amount)
        if (number != null) top<EditText>(R.id.walletNumber).setText(number)
        top<View>(R.id.submit).performClick()
        idle()
    }

    @Test
    fun transferToAScannedNumberMovesTheMoney() {
        val main = login()
        waitFor("the balance") { main.balance() == "750,000 د.ع" }
        main.view<View>(R.id.main_transfer).performClick()
        idle()
        main.top<View>(R.id.scanQR).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult.intent
        // The scan result is faked with a "kwallet:" link; the field must receive the number
        // without the prefix.
        shadowOf(main).receiveResult(scan, Activity.RESULT_FIRST_USER, Intent().putExtra("content", "kwallet:7100123456780002"))
        assertEquals("7100123456780002", main.top<EditText>(R.id.walletNumber).text.toString())

        main.transfer("25000", null)
        type("12345")
        waitFor("the confirmation") { dialog().contentText == "هل تريد تحويل مبلغ 25,000 د.ع الى زينب كاظم جواد؟" }
        dialog().confirm()
        waitFor("the transfer") { dialog().contentText == "تم التحويل" }
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog().alertType)
        // 420,000 before plus the 25,000 sent gives 445,000.
        assertEquals(445000, balanceOf("zainab", "Zainab2024"))

        dialog().confirm()
        main.onBackPressed()
        idle()
        // Pulling the main frame's first child reloads the balance: 750,000 minus 25,000 is
        // 725,000.
        pull(main.view<ViewGroup>(R.id.mainFrame).getChildAt(0))
        waitFor("the new balance") { main.balance() == "725,000 د.ع" }
    }

    @Test
    fun badInputWarnsAWrongPinOrNoMovesNothingAndTheServerRefusesMoreThanTheBalance() {
        val main = login()
        waitFor("the balance") { main.balance() == "750,000 د.ع" }
        // 50 fails the amount check, while 500 passes it below, since 500 with a 15-digit number
        // gets the number warning instead.
        main.transfer("50", "7100123456780002")
        assertEquals("يرجى ادخال مبلغ صحيح", toast())
        main.transfer("500", "710012345678000")
        assertEquals("يرجى ادخال رقم حساب صحيح", toast())

        main.transfer("5000", "7100123456780002")
        val pinDialog = dialog()
        type("54321")
        assertEquals("رقم خاطئ", toast())
        // After a wrong PIN the PIN dialog must still be the latest dialog a second later, and the
        // form's submit must be enabled again.
        idle(1000)
        assertSame(pinDialog, dialog())
        assertTrue(main.top<View>(R.id.submit).isEnabled)

        // 900,000 exceeds the 750,000 balance. The app still sends the request, and the server's
        // refusal appears as an error dialog.
        main.transfer("900000", null)
        type("12345")
        waitFor("the server's refusal") { dialog().contentText == "الرصيد غير كاف" }
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog().alertType)
        dialog().confirm()

        main.transfer("1000", null)
        type("12345")
        waitFor("the confirmation") { dialog().contentText == "هل تريد تحويل مبلغ 1,000 د.ع الى زينب كاظم جواد؟" }
        dialog().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick()
        idle(1000)
        assertTrue(main.top<View>(R.id.submit).isEnabled)
        // Cancelling at the confirmation moves nothing: the receiver still has 420,000.
        assertEquals(420000, balanceOf("zainab", "Zainab2024"))

        main.top<View>(R.id.scanQR).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult.intent
        // A bare number without the "kwallet:" prefix is rejected as a wrong format.
        shadowOf(main).receiveResult(scan, Activity.RESULT_FIRST_USER, Intent().putExtra("content", "7100123456780003"))
        assertEquals("صيغة خاطئة", toast())
    }

    @Test
    fun aKwalletLinkOpensTheTransferScreenFilledIn() {
        login()
        // After a login, a kwallet: VIEW intent given to the splash screen must lead to
        // MainActivity, which then opens the transfer screen with the number filled in.
        val main = next(splash(Intent(Intent.ACTION_VIEW, Uri.parse("kwallet:7100123456780002"))), MainActivity::class.java).get()
        waitFor("the transfer screen") { main.supportFragmentManager.fragments.any { it is TransferFragment } }
        // Lets the transfer screen's view settle before its number field is read.
        idle()
        assertEquals("7100123456780002", main.top<EditText>(R.id.walletNumber).text.toString())
    }
}
