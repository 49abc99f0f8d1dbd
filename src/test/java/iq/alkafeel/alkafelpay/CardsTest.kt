/*
 * Drives the card store screens end to end against the test server through the account menu:
 * opening categories and their amounts, buying a card, charging a phone, the purchases list with
 * its date filter and details, and refusals on a low balance. The helpers find the top fragment in
 * the main frame, step through the menu, and wait until rows are both counted by the adapter and
 * bound by the RecyclerView, so later lookups by position find a holder. Assertions compare what
 * the screens show with what the server returns for the same token and with its balances, so each
 * step waits for the UI before it reads the server.
 */
package iq.alkafeel.alkafelpay

import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.request.Request
import com.google.android.material.bottomsheet.BottomSheetDialog
import iq.alkafeel.alkafelpay.ui.MainActivity
import iq.alkafeel.alkafelpay.ui.f.CardAmountsFragment
import iq.alkafeel.alkafelpay.ui.f.CardCategoriesFragment
import iq.alkafeel.alkafelpay.ui.f.CardPurchasesFragment
import iq.alkafeel.alkafelpay.ui.f.ListFragment
import iq.alkafeel.alkafelpay.ui.f.MainFragment
import iq.alkafeel.alkafelpay.ui.f.TransactionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class CardsTest : AppTest() {

    /**
     * The top screen is the last fragment held in the main frame, so fragments in other
     * containers, such as dialogs, are skipped. It is null while nothing is there yet.
     */
    private fun MainActivity.top(): Fragment? = supportFragmentManager.fragments.lastOrNull { it.id == R.id.mainFrame }

    /** Opens account menu child [index] and waits for the screen it opens. */
    private inline fun <reified F : Fragment> MainActivity.menu(index: Int): F {
        waitFor("the main screen") { top() is MainFragment }
        view<View>(R.id.accountIcon).performClick()
        ((top() as MainFragment).popupWindow.contentView as ViewGroup).getChildAt(index).performClick()
        waitFor(F::class.java.simpleName) { top() is F }
        return top() as F
    }

    private fun MainActivity.amounts(cats: CardCategoriesFragment, row: Int): CardAmountsFragment {
        cats.row(row).performClick()
        waitFor("the amounts") { top() is CardAmountsFragment }
        return top() as CardAmountsFragment
    }

    /**
     * A list fragment's recyclerView wraps the real RecyclerView inside its first child, next to
     * the other state views. first throws if that child holds no RecyclerView.
     */
    private fun ListFragment<*>.rows(): RecyclerView = (recyclerView.getChildAt(0) as ViewGroup).children.first { it is RecyclerView } as RecyclerView

    /**
     * Only bound rows have a holder, so callers wait with waitRows first; otherwise the !! fails.
     */
    private fun ListFragment<*>.row(i: Int): View = rows().findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Checks both the item count and that the last row is bound. For example, n = 3 needs three
     * items and a holder at position 2, so row(0) to row(2) all work afterwards.
     */
    private fun ListFragment<*>.waitRows(n: Int) = waitFor("$n rows") { adapter.count == n && rows().findViewHolderForAdapterPosition(n - 1) != null }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()


    private fun SweetAlertDialog.confirm() = getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()

    @Test
    fun aCategoryOpensItsAmountsWhereACardIsBoughtAndAPhoneChargedDirectly() {
        // The controller is kept so the activity can be recreated at the end of the test.
        val controller = loginController()
        val main = controller.get()
        val cats = main.menu<CardCategoriesFragment>(5)
        cats.waitRows(3)
        assertEquals(listOf("زين", "آسيا سيل", "بطاقات الالعاب"), (0..2).map { cats.row(it).text(R.id.title) })
        assertEquals("شركة زين العراق", cats.row(0).text(R.id.subTitle))

        val amounts = main.amounts(cats, 0)
        amounts.waitRows(3)
        assertEquals(listOf("5,000", "10,000", "25,000"), (0..2).map { amounts.row(it).text(R.id.title) })
        assertEquals("العراق", amounts.row(0).text(R.id.subTitle))
        assertTrue(amounts.row(0).findViewById<View>(R.id.image).getTag(R.id.glide_custom_view_target_tag) is Request)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { amounts.row(it).findViewById<View>(R.id.directCharge).visibility })

        amounts.row(0).findViewById<View>(R.id.buy).performClick()
        val buy = dialog()
        assertEquals("هل تريد شراء البطاقة 5,000؟", buy.contentText)
        // Buying the 5,000 card takes the balance from 750,000 down to 745,000. The success
        // dialog's content is the card number, which is checked against the first purchase the
        // server lists.
        buy.confirm()
        waitFor("the card number") { buy.alertType == SweetAlertDialog.SUCCESS_TYPE }
        val purchases = post("cardPurchases", "token" to storedCustomer()!!.token)["itemsList"].asJsonArray
        assertEquals(purchases[0].asJsonObject["cardNumber"].asString, buy.contentText)
        assertEquals(745_000, server.balance("ahmed"))

        amounts.row(1).findViewById<View>(R.id.directCharge).performClick()
        // Ten digits fail the 11-digit check, so the balance stays at 745,000.
        dialog().apply { findViewById<EditText>(R.id.editText).setText("0780123456") }.confirm()
        assertEquals("الرجاء قم بادخال رقم صحيح مكون من 11 رقم و يبدأ ب07", toast())
        assertEquals(745_000, server.balance("ahmed"))

        // An 11-digit number starting with 07 passes. Charging the 10,000 amount takes 745,000
        // down to 735,000, and the dialog stays open with its success title.
        amounts.row(1).findViewById<View>(R.id.directCharge).performClick()
        val charge = dialog()
        charge.findViewById<EditText>(R.id.editText).setText("07801234567")
        charge.confirm()
        waitFor("done") { charge.alertType == SweetAlertDialog.SUCCESS_TYPE }
        assertEquals("تمت العملية", charge.titleText)
        assertTrue(charge.isShowing)
        assertEquals(735_000, server.balance("ahmed"))

        charge.dismiss()
        // After recreation, the amounts screen must come back with the first category's catId
        // argument.
        controller.recreate()
        assertEquals(1L, (controller.get().top() as CardAmountsFragment).requireArguments().getLong("catId"))
    }

    @Test
    fun purchasesListShowsPhoneOrCardByMethodFiltersByDateAndOpensTheDetails() {
        val main = login()
        val token = token("ahmed", "Secret123")
        // Both purchases are made straight on the server. The phone charge then shows at row 0 and
        // the bought card at row 1.
        val card = post("buyCard", "token" to token, "catId" to "3", "amountId" to "301")["number"].asString
        post("directCharge", "token" to token, "phone" to "07801234567", "catId" to "2", "amountId" to "201")
        val list = main.menu<CardPurchasesFragment>(6)
        list.waitRows(2)
        val charged = list.row(0)
        assertEquals(listOf("آسيا سيل", "5,000", "5000", "07801234567"), listOf(R.id.title, R.id.amount, R.id.price, R.id.phone).map { charged.text(it) })
        // A phone charge shows the phone and hides the number; a bought card does the reverse.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.phone, R.id.number).map { charged.findViewById<View>(it).visibility })
        val bought = list.row(1)
        assertEquals(listOf("بطاقات الالعاب", "عالمي", card), listOf(R.id.title, R.id.region, R.id.number).map { bought.text(it) })
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.phone, R.id.number).map { bought.findViewById<View>(it).visibility })

        // The app bar's left icon opens the filter sheet.
        list.appBar.leftIcon.performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.fromDate)!!.performClick()
        idle()
        val picker = (list.childFragmentManager.findFragmentByTag("DatePicker")!!.requireView() as ViewGroup)
        (picker.getChildAt(0) as DatePicker).apply {
            // Calendar.add rolls over month and year ends; for example, the 31st becomes the 1st
            // of the next month. The from-date is therefore always the day after the picker's
            // date, and no purchase can match it.
            val next = Calendar.getInstance().apply { set(year, month, dayOfMonth); add(Calendar.DAY_OF_MONTH, 1) }
            updateDate(next[Calendar.YEAR], next[Calendar.MONTH], next[Calendar.DAY_OF_MONTH])
        }
        // The second child of the picker's view confirms the chosen date.
        picker.getChildAt(1).performClick()
        sheet.findViewById<View>(R.id.submit)!!.performClick()
        waitFor("no purchase from tomorrow") { list.adapter.count == 0 }

        list.appBar.leftIcon.performClick()
        // Cancel clears the filter, so both rows come back.
        sheet.findViewById<View>(R.id.cancel)!!.performClick()
        list.waitRows(2)
        list.row(1).performClick()
        waitFor("the details") { main.top() is TransactionFragment }
        val details = main.top()!!.requireView()
        val boundId = post("cardPurchases", "token" to token)["itemsList"].asJsonArray[1].asJsonObject["boundId"].asLong
        // The details show the boundId of the tapped row (index 1, the bought card), zero-padded
        // to eight digits; for example, 42 shows as 00000042.
        waitFor("the purchase's details") { details.text(R.id.number) == "%08d".format(boundId) }
        assertEquals("متجر البطاقات الرقمية", details.text(R.id.toCustomer))
    }

    @Test
    fun aRefusedBuyOrChargeShowsTheServersMessageInTheDialog() {
        // This account's balance of 3,000 is too low for the first amount of the second category.
        // Both the buy and the charge are refused, and the balance stays the same.
        val main = login("hussein", "Hussein99")
        val amounts = main.amounts(main.menu<CardCategoriesFragment>(5).apply { waitRows(3) }, 1)
        amounts.waitRows(2)
        amounts.row(0).findViewById<View>(R.id.buy).performClick()
        val buy = dialog().apply { confirm() }
        waitFor("the refusal") { buy.alertType == SweetAlertDialog.ERROR_TYPE }
        assertEquals(listOf("فشلت العملية", "الرصيد غير كاف"), listOf(buy.titleText, buy.contentText))

        amounts.row(0).findViewById<View>(R.id.directCharge).performClick()
        val charge = dialog().apply { findViewById<EditText>(R.id.editText).setText("07701234567"); confirm() }
        waitFor("the refusal") { charge.alertType == SweetAlertDialog.ERROR_TYPE }
        // On a refusal the charge dialog stays open and shows the server's message.
        assertTrue(charge.isShowing)
        assertEquals("الرصيد غير كاف", charge.contentText)
        assertEquals(3_000, server.balance("hussein"))
    }
}
