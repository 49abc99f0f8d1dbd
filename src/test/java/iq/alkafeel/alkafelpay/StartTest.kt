/*
 * Checks the splash screen's routing. With nothing stored it opens LoginActivity. After login()
 * has stored the account, shown by the wallet number in the Koin-provided database, it opens
 * MainActivity.
 */
package iq.alkafeel.alkafelpay

import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.android.ext.android.getKoin
import iq.alkafeel.alkafelpay.source.DB

class StartTest : AppTest() {

    @Test
    fun withNothingStoredSplashOpensLogin() {
        next(splash(), LoginActivity::class.java)
    }

    @Test
    fun withAStoredLoginSplashOpensMain() {
        login()
        val dao = app.getKoin().get<DB>().customerDao()
        runBlocking { assertEquals("7100123456780001", dao.getWallet()!!.number) }
        next(splash(), MainActivity::class.java)
    }
}
