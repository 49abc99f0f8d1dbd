/*
 * Checks how the main screen treats a stored login. It shows the cached balance at once, refreshes
 * it from the server on reLogin or a pull, and ends the session when the server no longer knows
 * the token. A second account moves money straight through the server, so the balance changes
 * without any action in the app.
 */
package iq.alkafeel.alkafelpay

import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MainScreenTest : AppTest() {

    /** zainab sends ahmed money from her own device. */
    private fun zainabSends(amount: String) {
        val fields = arrayOf("token" to token("zainab", "Zainab2024"), "number" to "7100123456780001",
            "amount" to amount, "walletId" to "12", "description" to "", "pin" to "54321")
        // The transfer must answer with state code 1.
        assertEquals(1, post("transfer2", *fields).getAsJsonObject("state")["code"].asInt)
    }

    @Test
    fun aStoredLoginShowsAtOnceThenReLoginAndSwipeRefreshBringTheServersBalance() {
        login()
        zainabSends("10000")
        // The server is stopped before the app starts, so reLogin fails. Only the stored 750,000
        // shows, though the server already holds 760,000.
        val port = server.stop().let { System.getProperty("payments.url")!!.substringAfterLast(':').substringBefore('/').toInt() }
        val main = next(splash(), MainActivity::class.java).get()
        waitFor("the failed reLogin") { toast() == "فشل التحميل, تحقق من الاتصال بشبكة الانترنت" }
        waitFor("the stored balance") { main.balance() == "750,000 د.ع" }

        server.start(port)
        // A pull on the main frame's first child, with the server back up, brings 760,000.
        pull(main.view<android.view.ViewGroup>(R.id.mainFrame).getChildAt(0))
        waitFor("the refreshed balance") { main.balance() == "760,000 د.ع" }

        zainabSends("5000")
        // A fresh start whose reLogin succeeds shows 760,000 + 5,000 = 765,000.
        val restarted = next(splash(), MainActivity::class.java).get()
        waitFor("the balance from reLogin") { restarted.balance() == "765,000 د.ع" }
    }

    @Test
    fun aTokenTheServerNoLongerKnowsEndsTheSession() {
        login()
        // Logging the token out on the server makes the next start go back to login and clear the
        // stored customer.
        post("logout", "token" to storedCustomer()!!.token)
        val main = next(splash(), MainActivity::class.java).get()
        next(main, LoginActivity::class.java)
        waitFor("local data reset") { storedCustomer() == null }
        assertNull(storedCustomer())
    }
}
