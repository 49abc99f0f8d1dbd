/*
 * Feeds push messages to the app's messaging service as the platform would and checks the
 * notifications it posts, their channels, and the screens their taps open. The taps are tested
 * both in a running app and after the activity is destroyed. push compares the notification
 * manager's list before and after each message, so only the new notification is returned. The last
 * test checks that login sends the device token to the server and that topic subscriptions, in
 * messaging and in the local DB, follow the account that is logged in.
 */
package iq.alkafeel.alkafelpay

import android.app.Notification
import android.app.NotificationManager
import android.widget.EditText
import android.view.View
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import iq.alkafeel.alkafelpay.service.FirebaseMessagingService
import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.ui.MainActivity
import iq.alkafeel.alkafelpay.ui.f.NotificationsFragment
import iq.alkafeel.alkafelpay.ui.f.TransactionFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import iq.alkafeel.alkafelpay.source.DB

class PushTest : AppTest() {

    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Hands a message to the messaging service as the platform would; returns what it posted. */
    private fun push(action: String?, id: String = "0"): Notification? {
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        // A device token is handed over first, before any message.
        service.onNewToken("device-token")
        val before = manager.allNotifications.toSet()
        service.onMessageReceived(RemoteMessage("server", mapOf("id" to id), RemoteMessage.Notification("عنوان", "نص", action)))
        // Returns null when nothing new was posted, or when more than one notification was.
        return (manager.allNotifications - before).singleOrNull()
    }

    private fun tap(notification: Notification) {
        // Sends the notification's PendingIntent as a tap would, then idles so the app can handle
        // it.
        notification.contentIntent.send()
        idle()
    }

    private fun MainActivity.shows(type: Class<*>) = supportFragmentManager.fragments.any { type.isInstance(it) }

    @Test
    fun aTappedPushOpensItsScreenInTheRunningApp() {
        val main = login()
        mainFragment(main)
        // A message without a click action posts no notification.
        assertNull("no click action, no notification", push(null))
        val notification = push("com.alkafeel.alkafelpay.NotificationDetails")!!
        assertEquals(FirebaseMessagingService.NOTIFICATION_CHANNEL_ID, notification.channelId)
        tap(notification)
        waitFor("the notifications list") { main.shows(NotificationsFragment::class.java) }

        // A real transaction id from the server gives the details screen something to load.
        val id = post("customerTransactions", "token" to storedCustomer()!!.token)
            .getAsJsonArray("itemsList")[0].asJsonObject["boundId"].asString
        val report = push("com.alkafeel.alkafelpay.TransactionDetails", id)!!
        assertEquals(FirebaseMessagingService.REPORT_CHANNEL_ID, report.channelId)
        tap(report)
        waitFor("the transaction details") { main.shows(TransactionFragment::class.java) }
    }

    @Test
    fun aTappedPushStartsTheAppWhenItIsNotRunning() {
        val controller = loginController()
        // The activity is taken fully down, so the tap finds no running screen and starts the
        // splash instead.
        controller.pause().stop().destroy()
        tap(push("com.alkafeel.alkafelpay.NotificationDetails")!!)
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(iq.alkafeel.alkafelpay.ui.SplashActivity::class.java.name, splash.component!!.className)
        // The splash is built from the started intent, so its extras carry on to the notifications
        // list.
        val main = next(Robolectric.buildActivity(iq.alkafeel.alkafelpay.ui.SplashActivity::class.java, splash).setup().get(),
            MainActivity::class.java).get()
        waitFor("the notifications list") { main.shows(NotificationsFragment::class.java) }
    }

    @Test
    fun theLoginSendsThePushTokenAndKeepsTopicsInStep() {
        val main = login()
        var deviceToken: String? = null
        // The token arrives through an async task, so waitFor polls until it equals the last token
        // the server stored.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { deviceToken = it.token }
        waitFor("the push token on the server") { server.lastFcmToken("ahmed") == deviceToken }
        assertEquals(setOf("all", "customers", "c_1"), FirebaseMessaging.getInstance().subscribedTopics)

        accountMenu(main, 11)
        // Account menu entry 11 followed by press() leads back to the login screen.
        press()
        val login = next(main, LoginActivity::class.java).get()
        login.view<EditText>(R.id.username).setText("zainab")
        login.view<EditText>(R.id.password).setText("Zainab2024")
        login.view<View>(R.id.loginButtonText).performClick()
        next(login, MainActivity::class.java)
        // Logging in as another account swaps topic c_1 for c_2 and keeps all and customers. The
        // topics stored in the DB must match.
        waitFor("zainab's topics") { FirebaseMessaging.getInstance().subscribedTopics == setOf("all", "customers", "c_2") }
        val stored = runBlocking { app.getKoin().get<DB>().customerDao().topics() }.map { it.name }.toSet()
        assertEquals(setOf("all", "customers", "c_2"), stored)
    }
}
