/*
 * Base for the app tests. Every test gets a fresh payments server, whose URL the Koin Retrofit
 * binding reads, and drives the real activities through Robolectric. Network calls run on real
 * background threads, but the main looper advances only when a helper runs it, so the helpers poll
 * with waitFor and idle. The screen helpers follow the path a user takes: splash, login, main
 * screen, account menu, dialogs. post and token call the server with a plain OkHttp client to read
 * or change its state from outside the app. stopAll clears every static that would carry one
 * test's app into the next.
 */
package iq.alkafeel.alkafelpay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.squareup.leakcanary.internal.LeakCanaryInternals
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import cn.pedant.SweetAlert.SweetAlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessaging
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.ui.c.pin.PinEntryView
import iq.alkafeel.alkafelpay.ui.f.MainFragment
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.android.ext.android.getKoin
import org.robolectric.shadows.ShadowToast
import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.ui.MainActivity
import iq.alkafeel.alkafelpay.ui.SplashActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import payments.stub.PaymentsServer
import java.time.Duration

/**
 * Runs the real PayApp against the payments stand-in started for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Replaced for every test in startServer.
     */
    lateinit var server: PaymentsServer

    @Before
    fun startServer() {
        server = PaymentsServer()
        // The URL returned by start(0) is what appModule reads when Koin first builds the Retrofit
        // service, so it must be set before any activity starts.
        System.setProperty("payments.url", server.start(0))
    }

    @After
    fun stopAll() {
        server.stop()
        // stopKoin drops every singleton, so the next test's app builds a new client, service and
        // database against its own server.
        stopKoin()
        // A device starts each run in a new process; these statics would outlive the test's app.
        DB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        LeakCanaryInternals::class.java.getDeclaredField("installedRefWatcher").set(null, null)
        // The broadcast manager keeps the receivers registered by this test's activities. Clearing
        // it, and the Firebase topic set below, keeps the next test from seeing them.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        (FirebaseMessaging::class.java.getDeclaredField("topics").apply { isAccessible = true }
            .get(FirebaseMessaging.getInstance()) as MutableSet<*>).clear()
    }

    val app: PayApp get() = RuntimeEnvironment.getApplication() as PayApp

    /** Runs the main looper, its clock and the app's background threads until the check passes. */
    fun waitFor(what: String, seconds: Int = 20, check: () -> Boolean) {
        // Deadline in wall-clock milliseconds: the default of 20 seconds gives now plus 20000.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!check()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // Each round advances the main looper's clock by 50 ms, then sleeps 10 ms so
            // background threads can post their results.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /**
     * Unlike waitFor there is no check: this just runs the looper in 50 ms steps for ms of wall
     * time, 300 by default.
     */
    fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Follows the activity that [from] started, as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        waitFor("${type.simpleName} to start") {
            // nextStartedActivity removes the intent from the shadow's queue, so a later poll will
            // not see it again.
            intent = shadowOf(from).nextStartedActivity
            intent?.component?.className == type.name
        }
        // setup takes the new activity through create, start, resume and visible, using the intent
        // that started it.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * The default ACTION_MAIN intent matches a launch from the launcher.
     */
    fun splash(intent: Intent = Intent(Intent.ACTION_MAIN)): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    fun <V : View> Activity.view(id: Int): V = findViewById(id)

    /** The main screen's balance text, or "null" until its fragment has added the view. */
    fun MainActivity.balance() = findViewById<android.widget.TextView?>(R.id.balance)?.text.toString()

    /** Calls the payments server as another device would. */
    fun post(path: String, vararg fields: Pair<String, String>): JsonObject {
        // Form-encoded body with one field per pair, in the order given.
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(System.getProperty("payments.url")!! + path).post(body).build()
        // use closes the response. A body that is not a JSON object makes the parse or the cast
        // throw.
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /**
     * A separate login each time, returning customer.token from that reply.
     */
    fun token(username: String, password: String): String =
        post("login", "username" to username, "password" to password).getAsJsonObject("customer")["token"].asString

    /**
     * Reads the customer row through the same DB singleton the app uses. It is null once logout or
     * deactivation has cleared it.
     */
    fun storedCustomer() = runBlocking { app.getKoin().get<DB>().customerDao().getCustomer() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Starts the app and logs in through the login screen, returning the main screen. */
    fun login(username: String = "ahmed", password: String = "Secret123"): MainActivity = loginController(username, password).get()

    fun loginController(username: String = "ahmed", password: String = "Secret123"): ActivityController<MainActivity> {
        // The splash screen leads to login because a fresh test starts with no stored customer.
        val login = next(splash(), LoginActivity::class.java).get()
        login.view<android.widget.EditText>(R.id.username).setText(username)
        login.view<android.widget.EditText>(R.id.password).setText(password)
        // The click sends the login request, and next then waits until MainActivity is launched.
        login.view<View>(R.id.loginButtonText).performClick()
        return next(login, MainActivity::class.java)
    }

    fun mainFragment(main: MainActivity): MainFragment {
        var fragment: MainFragment? = null
        waitFor("the main screen") {
            // Polls until the MainFragment exists and has created its view, because the icons and
            // popup belong to that view.
            fragment = main.supportFragmentManager.fragments.firstOrNull { it is MainFragment } as MainFragment?
            fragment?.view != null
        }
        return fragment!!
    }

    /** Opens the account menu from the person icon and clicks its child [index]. */
    fun accountMenu(main: MainActivity, index: Int) {
        val fragment = mainFragment(main)
        main.view<View>(R.id.accountIcon).performClick()
        (fragment.popupWindow.contentView as ViewGroup).getChildAt(index).performClick()
        // Gives the dialogs the click opens time to appear.
        idle()
    }

    /** Pulls the swipe-refresh [layout] down, as a finger would. */
    fun pull(layout: View) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** The text of the QR code drawn in [bitmap]. */
    fun qr(bitmap: Bitmap): String {
        // getPixels fills the array row by row, with width ARGB ints per row.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // ZXing reads the luminance of those pixels. decode throws NotFoundException if no code is
        // found.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    /**
     * The most recently shown dialog. A dialog of any other type fails the cast.
     */
    fun dialog(): SweetAlertDialog = ShadowDialog.getLatestDialog() as SweetAlertDialog

    /** Presses a button of the dialog on top: confirm by default. */
    fun press(button: Int = cn.pedant.SweetAlert.R.id.confirm_button) {
        // Defaults to the confirm button. Pass the cancel id to decline.
        dialog().findViewById<View>(button).performClick()
        idle()
    }

    /** Types into the PIN dialog or the text dialog on top and confirms. */
    fun type(text: String) {
        val content = dialog().findViewById<ViewGroup>(android.R.id.content)
        // Prefers the PinEntryView's inner EditText, its child 0, and otherwise searches the
        // content for the first EditText.
        val field = content.findViewById<PinEntryView>(R.id.pinEntryView)?.getChildAt(0) ?: firstEditText(content)
        (field as android.widget.EditText).setText(text)
        press()
    }

    /**
     * Pre-order, depth-first search: each child is checked, and a group is searched fully before
     * its next sibling. Returns null when there is no EditText.
     */
    private fun firstEditText(group: ViewGroup): View? = (0 until group.childCount).map { group.getChildAt(it) }
        .firstNotNullOfOrNull { it as? android.widget.EditText ?: (it as? ViewGroup)?.let(::firstEditText) }
}
