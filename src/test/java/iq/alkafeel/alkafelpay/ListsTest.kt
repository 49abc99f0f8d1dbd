/*
 * Checks the paged list screens and the transaction details against the test server. Each list is
 * compared by key with the server's own pages, fetched with the stored token. twoPages reads the
 * first page, scrolls to the load-more footer, then expects the first page followed by the page
 * after its last key. shown tells which of the four state views is visible, so tests can wait for
 * the row, error and empty states. stopServer together with server.start(port) takes the server
 * down and brings it back on the same port.
 */
package iq.alkafeel.alkafelpay

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primecalendar.PrimeCalendar
import com.google.gson.Gson
import com.google.gson.JsonObject
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.ui.MainActivity
import iq.alkafeel.alkafelpay.ui.c.AppBar
import iq.alkafeel.alkafelpay.ui.f.BenefitsFragment
import iq.alkafeel.alkafelpay.ui.f.ListFragment
import iq.alkafeel.alkafelpay.ui.f.MainFragment
import iq.alkafeel.alkafelpay.ui.f.NotificationsFragment
import iq.alkafeel.alkafelpay.ui.f.SellCentersFragment
import iq.alkafeel.alkafelpay.ui.f.TransactionFragment
import iq.alkafeel.alkafelpay.ui.f.TransactionsFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.android.ext.android.getKoin
import org.robolectric.shadows.ShadowDialog

class ListsTest : AppTest() {

    private fun <F : Fragment> MainActivity.await(type: Class<F>): F {
        // The test waits both for the last fragment to be of the type and for it to have a view,
        // since tests touch its views right away.
        waitFor(type.simpleName) { type.isInstance(supportFragmentManager.fragments.lastOrNull()) && supportFragmentManager.fragments.last().view != null }
        return type.cast(supportFragmentManager.fragments.last())!!
    }

    private fun <F : ListFragment<*>> MainActivity.open(button: Int, type: Class<F>): F {
        // Waiting for the button gives the main screen time to finish inflating after login.
        waitFor("the main screen") { findViewById<View>(button) != null }
        view<View>(button).performClick()
        return await(type)
    }

    private val ListFragment<*>.list
        get() = (recyclerView.getChildAt(0) as ViewGroup).let { s -> (0 until s.childCount).map(s::getChildAt).filterIsInstance<RecyclerView>().single() }

    /** 0 rows, 1 progress, 2 empty, 3 error. */
    private fun ListFragment<*>.shown() = (0..3).single { recyclerView.getChildAt(it).visibility == View.VISIBLE }

    /**
     * Adapter items are turned into JSON with Gson so their key reads the same way as the server's
     * JSON. The key's value must be numeric.
     */
    private fun ListFragment<*>.keys(key: String) = (0 until adapter.count).map { Gson().toJsonTree(adapter.getItem(it)).asJsonObject[key].asLong }

    private fun List<JsonObject>.keys(key: String) = map { it[key].asLong }

    /** Waits until the list shows exactly the server's rows, with the load-more footer when [more]. */
    private fun ListFragment<*>.shows(rows: List<JsonObject>, key: String, more: Boolean) {
        // With more set, the footer adds one item, so 15 rows need an item count of 16. Keys must
        // match in order, and the rows view (0) must be the visible one.
        waitFor("${rows.size} rows") { keys(key) == rows.keys(key) && shown() == 0 && list.adapter!!.itemCount == rows.size + (if (more) 1 else 0) }
    }

    private fun page(path: String, vararg fields: Pair<String, String>): List<JsonObject> =
        post(path, "token" to storedCustomer()!!.token, *fields).getAsJsonArray("itemsList").map { it.asJsonObject }

    /**
     * Scrolling to the last position brings the footer on screen, which loads the next page.
     */
    private fun ListFragment<*>.toEnd() = list.scrollToPosition(list.adapter!!.itemCount - 1)

    /** Checks the server's first page (and [onFirst]), scrolls to the footer for the next, checks both. */
    private fun ListFragment<*>.twoPages(path: String, key: String, onFirst: (List<JsonObject>) -> Unit = {}):
            Pair<List<JsonObject>, List<JsonObject>> {
        val first = page(path)
        shows(first, key, more = true)
        onFirst(first)
        toEnd()
        // The next page is requested with lastId set to the first page's last key, and the two
        // pages are joined in order.
        val all = first + page(path, "lastId" to first.last()[key].asString)
        shows(all, key, more = false)
        return first to all
    }

    private fun ListFragment<*>.tap(position: Int) {
        // The row must be scrolled into view and laid out before it has a view holder to click.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun ListFragment<*>.text(position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /** A pull needs the list at its top, as on a device. */
    private fun ListFragment<*>.pull() {
        list.scrollToPosition(0)
        idle()
        pull(recyclerView.getChildAt(0))
    }

    private fun stopServer(): Int {
        server.stop()
        return System.getProperty("payments.url")!!.substringAfterLast(':').substringBefore('/').toInt()
    }

    private fun MainActivity.back(bar: AppBar) {
        val top = supportFragmentManager.fragments.last()
        bar.findViewById<View>(R.id.backIcon).performClick()
        // The wait compares by identity, so it ends only once a different fragment is last.
        waitFor("the previous screen") { supportFragmentManager.fragments.last() !== top }
    }

    /**
     * Each child of the details' recyclerView is one voucher row.
     */
    private fun TransactionFragment.vouchers() = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }

    private fun pickDate(list: ListFragment<*>, field: View, year: Int, month: Int, day: Int) {
        field.performClick()
        idle()
        // The field opens a DatePicker-tagged dialog fragment in the list's child fragment
        // manager. Its first child is the DatePicker and its second is the confirming button.
        // Months are zero-based, as in DatePicker.
        val sheet = list.childFragmentManager.findFragmentByTag("DatePicker")!!.view as ViewGroup
        (sheet.getChildAt(0) as DatePicker).updateDate(year, month, day)
        (sheet.getChildAt(1) as Button).performClick()
        idle()
    }

    @Test
    fun notificationsShowTheServersPagesTheCacheAndStartOverOnRefresh() {
        val main = login()
        val list = main.open(R.id.main_notification, NotificationsFragment::class.java)
        val (first, all) = list.twoPages("notifications", "id") { assertEquals(it[0]["text"].asString, list.text(0, R.id.text)) }
        // 30 is the size of both pages together.
        assertEquals(30, all.size)

        main.back(list.appBar)
        // With the server down, the list is reopened through popup child 2 of the account menu.
        val port = stopServer()
        main.view<View>(R.id.accountIcon).performClick()
        (main.await(MainFragment::class.java).popupWindow.contentView as ViewGroup).getChildAt(2).performClick()
        val again = main.await(NotificationsFragment::class.java)
        waitFor("the failure") { toast() == "فشل التحميل, تحقق من الاتصال بشبكة الانترنت" }
        // The load fails with a toast, yet the list still shows all 30 cached rows, with no
        // footer.
        again.shows(all, "id", more = false)

        server.start(port)
        again.pull()
        // After a pull with the server back up, the list starts over with only the first page and
        // its footer.
        again.shows(first, "id", more = true)
    }

    @Test
    fun sellCentersShowTheErrorViewRetryThenPageAndRefresh() {
        val main = login()
        val port = stopServer()
        val list = main.open(R.id.main_sellCenters, SellCentersFragment::class.java)
        // Index 3 is the error view.
        waitFor("the error view") { list.shown() == 3 }

        server.start(port)
        list.recyclerView.errorView.findViewById<View>(R.id.retry).performClick()
        // Retry switches to the progress view (1) at once, before the load finishes.
        assertEquals(1, list.shown())
        val (first) = list.twoPages("sellCenters", "id") { assertEquals(it[0]["address"].asString, list.text(0, R.id.address)) }
        list.pull()
        list.shows(first, "id", more = true)
    }

    @Test
    fun reportsPageAndFilterByDatesAndTypeThenCancel() {
        val main = login()
        val list = main.open(R.id.main_reports, TransactionsFragment::class.java)
        val (first) = list.twoPages("customerTransactions", "boundId")

        list.appBar.leftIcon.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        pickDate(list, sheet.findViewById(R.id.fromDate), 2025, 4, 1)
        pickDate(list, sheet.findViewById(R.id.toDate), 2025, 5, 30)
        sheet.findViewById<Spinner>(R.id.type).setSelection(3)
        // Each date field's tag holds the picked PrimeCalendar. Its milliseconds divided by 1000
        // give the seconds the server takes; for example, 1,700,000,000,000 ms becomes 1700000000.
        val seconds = { id: Int -> ((sheet.findViewById<View>(id).tag as PrimeCalendar).time.time / 1000).toString() }
        // The expected rows come from the same filter sent straight to the server, with spinner
        // position 3 sent as type 3.
        val filtered = page("customerTransactions", "fromDate" to seconds(R.id.fromDate), "toDate" to seconds(R.id.toDate), "type" to "3")
        sheet.findViewById<View>(R.id.submit).performClick()
        list.shows(filtered, "boundId", more = false)
        assertEquals(5, filtered.size)

        list.tap(0)
        val details = main.await(TransactionFragment::class.java)
        // The details show the tapped row's boundNumber as their number.
        waitFor("the details") { details.numberTextView.text.toString() == filtered[0]["boundNumber"].asString }
        main.back(details.appBar)
        list.appBar.leftIcon.performClick()
        pickDate(list, sheet.findViewById(R.id.fromDate), 2020, 0, 1)
        pickDate(list, sheet.findViewById(R.id.toDate), 2020, 0, 2)
        sheet.findViewById<View>(R.id.submit).performClick()
        // A date range with no transactions shows the empty view (2), and the server also returns
        // no rows for it.
        waitFor("the empty view") { list.shown() == 2 }
        assertTrue(page("customerTransactions", "fromDate" to seconds(R.id.fromDate), "toDate" to seconds(R.id.toDate)).isEmpty())

        list.appBar.leftIcon.performClick()
        sheet.findViewById<View>(R.id.cancel).performClick()
        // Cancel drops the filter, so the first page and its footer return.
        list.shows(first, "boundId", more = true)
    }

    @Test
    fun transactionDetailsShowFieldsVouchersAndTheItemsOfAPurchase() {
        val main = login()
        val list = main.open(R.id.main_reports, TransactionsFragment::class.java)
        list.shows(page("customerTransactions"), "boundId", more = true)

        // Row 2 is an income, with the bill number label hidden. Row 5 is a purchase, with the
        // bill number and its items.
        list.tap(2)
        val income = main.await(TransactionFragment::class.java)
        waitFor("the details") { income.numberTextView.text.toString() == "M-250606" }
        assertEquals(listOf("100,000 د.ع", "قسم الرواتب", "أحمد علي حسن", "امتياز"),
            listOf(income.amountTextView, income.fromCustomerTextView, income.toCustomerTextView, income.typeTextView).map { it.text.toString() })
        // Only the start is checked, because a time follows the date.
        assertTrue(income.dateTextView.text.startsWith("الجمعة 2025/06/06 "))
        assertEquals(View.GONE, income.alkafelBillNumberLabel.visibility)
        waitFor("the voucher") { income.vouchers().size == 1 }
        assertEquals("امتياز 100,000 د.ع", income.vouchers()[0].findViewById<TextView>(R.id.amount).text.toString())
        main.back(income.appBar)

        list.tap(5)
        val purchase = main.await(TransactionFragment::class.java)
        waitFor("the purchase") { purchase.numberTextView.text.toString() == "P-250603" }
        assertEquals(listOf("أحمد علي حسن", "سوق الكفيل المركزي", "KB-77120"),
            listOf(purchase.fromCustomerTextView, purchase.toCustomerTextView, purchase.alkafelBillNumber).map { it.text.toString() })
        assertEquals(View.VISIBLE, purchase.alkafelBillNumberLabel.visibility)
        // The purchase's one voucher holds a nested RecyclerView of three items.
        waitFor("the items") { purchase.vouchers().size == 1 && purchase.vouchers()[0].findViewById<RecyclerView>(R.id.recyclerView).childCount == 3 }
        val items = purchase.vouchers()[0].findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("رز بسمتي 5 كغم", "2.0", "20,000"), listOf(R.id.name, R.id.quantity, R.id.price).map {
            items.getChildAt(0).findViewById<TextView>(it).text.toString()
        })
    }

    @Test
    fun benefitsFilterSendsTypesSixAndSevenAndARowOpensUncachedDetails() {
        val main = login()
        val list = main.open(R.id.main_benefits, BenefitsFragment::class.java)
        list.shows(page("customerBenefits"), "boundId", more = false)

        // Spinner position 2 sends type 7 and position 1 sends type 6. Each filter must give more
        // than one row, and every row must be of that type.
        for ((position, type) in listOf(2 to 7, 1 to 6)) {
            list.appBar.leftIcon.performClick()
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<Spinner>(R.id.type).setSelection(position)
            sheet.findViewById<View>(R.id.submit).performClick()
            val filtered = page("customerBenefits", "type" to "$type")
            assertTrue(filtered.size > 1 && filtered.all { it["type"].asInt == type })
            list.shows(filtered, "boundId", more = false)
        }

        val id = list.keys("boundId")[0]
        // The row is not in the local DB, so its details can only come from the server.
        assertNull(runBlocking { app.getKoin().get<DB>().dataDao().getTransaction(id) })
        list.tap(0)
        val details = main.await(TransactionFragment::class.java)
        waitFor("the details from the server") { details.numberTextView.text.toString() == "M-250606" }
        waitFor("the vouchers") { details.vouchers().size == 2 }
        assertEquals(listOf("امتياز الخدمة", "امتياز الشهادة"), details.vouchers().map { it.findViewById<TextView>(R.id.detail).text.toString() })
    }
}
