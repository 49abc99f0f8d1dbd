/*
 * Drives the sub-account screens of MainActivity under Robolectric and checks both what the
 * screens show and what the server returns for the stored customer's token. Helpers wait for a
 * fragment type to reach the top of the fragment manager and read the list rows straight from the
 * attached RecyclerView. The tests expect each run to begin with exactly one sub-account, the one
 * named in sara: one test deletes it while the others still find it.
 */
package iq.alkafeel.alkafelpay

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject
import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.ui.MainActivity
import iq.alkafeel.alkafelpay.ui.f.SubAccountFragment
import iq.alkafeel.alkafelpay.ui.f.SubAccountsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SubAccountsTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * The display name of the sub-account the tests expect at start; rows are matched on this
     * text.
     */
    private val sara = "سارة أحمد علي"

    /**
     * Reified, so the is-check works at run time. Waits until the last added fragment is an F and
     * then casts it, treating the newest fragment as the visible screen.
     */
    private inline fun <reified F : Fragment> top(): F {
        waitFor("${F::class.simpleName}") { main.supportFragmentManager.fragments.lastOrNull() is F }
        return main.supportFragmentManager.fragments.last() as F
    }

    private fun mainScreen() {
        main = login()
        // login() returns the activity before its content is shown, so this waits until the main
        // screen's button exists.
        waitFor("the main screen") { main.findViewById<View>(R.id.main_children) != null }
    }

    private fun openList(): SubAccountsFragment {
        mainScreen()
        main.view<View>(R.id.main_children).performClick()
        // Also waits for at least one row. A caller therefore sees the loaded list, and this would
        // time out if the server held no sub-accounts.
        return top<SubAccountsFragment>().also { list -> waitFor("the list") { list.rows().isNotEmpty() } }
    }

    /**
     * The fragment's recyclerView's first child is a container. While it is not VISIBLE the list
     * counts as empty. Otherwise single() demands exactly one RecyclerView inside it and throws on
     * none or several. Only rows currently laid out are returned, not every adapter item.
     */
    private fun SubAccountsFragment.rows(): List<View> {
        val box = recyclerView.getChildAt(0) as ViewGroup
        if (box.visibility != View.VISIBLE) return emptyList()
        val rv = (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<RecyclerView>().single()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun SubAccountsFragment.names() = rows().map { it.findViewById<TextView>(R.id.name).text.toString() }
    /**
     * Gives null when no row shows that name, or the first such row when names repeat.
     */
    private fun SubAccountsFragment.row(name: String) = rows().firstOrNull { it.findViewById<TextView>(R.id.name).text.toString() == name }

    private fun SweetAlertDialog.content() = findViewById<TextView>(R.id.content_text).text.toString()

    /**
     * Reads the sub-accounts with the stored customer's token, keyed by username. With a repeated
     * username associateBy keeps the last object. Nothing stored fails at !!.
     */
    private fun subsOnServer(): Map<String, JsonObject> =
        post("subAccounts", "token" to storedCustomer()!!.token).getAsJsonArray("itemsList")
            .map { it.asJsonObject }.associateBy { it["username"].asString }

    private fun SubAccountFragment.fill(name: String, username: String, password: String) {
        requireView().findViewById<EditText>(R.id.name).setText(name)
        requireView().findViewById<EditText>(R.id.username).setText(username)
        requireView().findViewById<EditText>(R.id.password).setText(password)
    }

    private fun SubAccountFragment.spinner(id: Int) = requireView().findViewById<Spinner>(id)
    private fun SubAccountFragment.text(id: Int) = requireView().findViewById<EditText>(id).text.toString()

    @Test
    fun anAddedSubAccountShowsItsLoginQrJoinsTheListAndLogsIn() {
        val list = openList()
        list.fab.performClick()
        val form = top<SubAccountFragment>()
        form.fill("علي أحمد", "ali2", "AliPass99")
        form.requireView().findViewById<EditText>(R.id.phone).setText("07712345678")
        form.requireView().findViewById<EditText>(R.id.limitAmount).setText("50000")
        // Spinner positions are what the server ends up storing: positions 3, 1 and 2 come back
        // below as "3", "1" and "2".
        form.spinner(R.id.limitType).setSelection(3)
        form.spinner(R.id.notifications).setSelection(1)
        form.spinner(R.id.reports).setSelection(2)
        form.requireView().findViewById<View>(R.id.submit).performClick()

        // The dialog shown after submit gets the login QR added to its custom view once the save
        // succeeds.
        val pd = dialog()
        waitFor("the QR") { pd.findViewById<ViewGroup>(R.id.custom_view_container).childCount > 0 }
        assertEquals("تم الحفظ", toast())
        // Relies on the layout: the first child of custom_view_container, then its second child,
        // is the ImageView holding the QR bitmap.
        val qr = ((pd.findViewById<ViewGroup>(R.id.custom_view_container).getChildAt(0) as ViewGroup).getChildAt(1) as ImageView)
            .drawable.let { (it as BitmapDrawable).bitmap }
        val text = qr(qr)
        // The QR holds "kf-" plus the username, a newline, then the password. The QR login at the
        // end of this test feeds exactly this text back.
        assertEquals("kf-ali2\nAliPass99", text)
        val saved = subsOnServer().getValue("ali2")
        assertEquals(listOf("علي أحمد", "07712345678", "50000", "3", "1", "2"),
            listOf("name", "phone", "exChangeLimitAmount", "exChangeLimitType", "notifications", "reports").map { saved[it].asString })

        pd.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        // Confirming must return to the same list fragment instance, which is why the old
        // reference is still used below.
        assertEquals(list, top<SubAccountsFragment>())
        // The new account must appear first, ahead of the one already there.
        waitFor("the new row") { list.names() == listOf("علي أحمد", sara) }

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.view<View>(R.id.viaQRCode).performClick()
        // The scanner never runs. The request it was started with is answered directly with
        // RESULT_FIRST_USER and a "content" extra carrying the QR text.
        val request = shadowOf(login).nextStartedActivityForResult.intent
        shadowOf(login).receiveResult(request, Activity.RESULT_FIRST_USER, Intent().putExtra("content", text))
        next(login, MainActivity::class.java)
        assertEquals("علي أحمد", storedCustomer()!!.name)
    }

    @Test
    fun editingFromTheAccountMenuFillsTheStoredValuesAndAnEmptyPasswordKeepsTheOldOne() {
        mainScreen()
        main.view<View>(R.id.accountIcon).performClick()
        (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(1).performClick()
        val list = top<SubAccountsFragment>()
        waitFor("the list") { list.names() == listOf(sara) }
        list.row(sara)!!.performClick()
        var form = top<SubAccountFragment>()
        waitFor("the stored account") { form.text(R.id.name) == sara }
        // The form is filled from the stored account except the password, which stays empty.
        assertEquals(listOf("sara", "07705556677", "25000", ""), listOf(R.id.username, R.id.phone, R.id.limitAmount, R.id.password).map { form.text(it) })
        assertEquals(listOf(1, 1, 0), listOf(R.id.limitType, R.id.notifications, R.id.reports).map { form.spinner(it).selectedItemPosition })

        form.requireView().findViewById<EditText>(R.id.name).setText("سارة علي")
        form.spinner(R.id.reports).setSelection(2)
        form.requireView().findViewById<View>(R.id.submit).performClick()
        waitFor("the save") { toast() == "تم الحفظ" }
        val saved = subsOnServer().getValue("sara")
        assertEquals(listOf("سارة علي", "2"), listOf(saved["name"].asString, saved["reports"].asString))
        // The form was saved with an empty password, yet the old password still logs in, with
        // state code 1. The sub-account logs in under its username with the "kf-" prefix.
        assertEquals(1, post("login", "username" to "kf-sara", "password" to "SaraPass1").getAsJsonObject("state")["code"].asInt)

        main.onBackPressedDispatcher.onBackPressed()
        // Looked up by the old name, which the row must still show right after going back, or !!
        // fails. The form opened from it must still load the saved name and reports value.
        top<SubAccountsFragment>().row(sara)!!.performClick()
        form = top<SubAccountFragment>()
        waitFor("the saved account") { form.text(R.id.name) == "سارة علي" }
        assertEquals(2, form.spinner(R.id.reports).selectedItemPosition)
    }

    @Test
    fun suspendActivateAndDeleteAskFirstAndTheListShowsTheNewState() {
        val list = openList()
        val grey = ContextCompat.getColor(app, R.color.md_grey300)
        // Null when the row is gone or has no background. Any background that is not a
        // ColorDrawable throws on the cast.
        fun bg() = (list.row(sara)?.background as ColorDrawable?)?.color
        fun active() = subsOnServer().getValue("sara")["active"].asInt

        // The same button toggles state: the first press suspends the account (grey row, active
        // 0), the second reactivates it (white row, active 1).
        list.row(sara)!!.findViewById<View>(R.id.suspend).performClick()
        assertEquals("تعطيل الحساب '$sara' ؟", dialog().content())
        dialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        // The dialog text and the row colour must both change within one wait.
        waitFor("suspended") { dialog().content() == "تم عطيل الحساب" && bg() == grey }
        assertEquals(0, active())

        list.row(sara)!!.findViewById<View>(R.id.suspend).performClick()
        assertEquals("تفعيل الحساب '$sara' ؟", dialog().content())
        dialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        waitFor("activated") { dialog().content() == "تم تفعيل الحساب" && bg() == ContextCompat.getColor(app, R.color.white) }
        assertEquals(1, active())

        list.row(sara)!!.findViewById<View>(R.id.delete).performClick()
        assertEquals("حذف الحساب '$sara'؟", dialog().content())
        dialog().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick()
        // Lets pending work run, so the checks below would catch a delete sent despite the cancel.
        idle()
        assertEquals(listOf(sara), list.names())
        assertEquals(setOf("sara"), subsOnServer().keys)

        list.row(sara)!!.findViewById<View>(R.id.delete).performClick()
        dialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        waitFor("deleted") { dialog().content() == "تم حذف الحساب" && list.names().isEmpty() }
        assertEquals(emptySet<String>(), subsOnServer().keys)
    }

    @Test
    fun emptyFieldsABadUsernameAndABadPasswordWarnAndSendNothing() {
        openList().fab.performClick()
        val form = top<SubAccountFragment>()
        val submit = form.requireView().findViewById<View>(R.id.submit)
        // Remembered so the end of the test can show that no new dialog, such as one for a
        // request, was opened.
        val before = ShadowDialog.getLatestDialog()
        // An empty password triggers the fill-all-fields warning.
        form.fill("علي", "ali", "")
        submit.performClick()
        assertEquals("رجى تعبئة جميع الحقول بشكل صحيح", toast())
        // A username beginning with a digit is rejected by the form's character check.
        form.fill("علي", "2ali", "AliPass99")
        submit.performClick()
        assertEquals("حقل اسم المستخدم يحتوي على رموز غير مقبولة", toast())
        // "short" has 5 characters, under the minimum of 8 the warning names.
        form.fill("علي", "ali", "short")
        submit.performClick()
        assertEquals("يجب ان يكون طول الرمز السري 8 رموز او اكثر", toast())
        idle()
        // The same latest dialog and an unchanged server list together show that none of the three
        // attempts sent anything.
        assertEquals(before, ShadowDialog.getLatestDialog())
        assertEquals(setOf("sara"), subsOnServer().keys)
        assertNull(post("login", "username" to "kf-ali", "password" to "short").get("customer"))
    }
}
