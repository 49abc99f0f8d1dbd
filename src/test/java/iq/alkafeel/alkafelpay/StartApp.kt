/*
 * Runs the app headless as one JUnit test and prints where it lands. The splash activity is built
 * and resumed, and next() pumps the main looper until another activity is started. Only when that
 * activity is LoginActivity and a login property was given does the test build that screen from
 * the same intent, type the credentials, press the button and report the next screen.
 */
package iq.alkafeel.alkafelpay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import iq.alkafeel.alkafelpay.ui.LoginActivity
import iq.alkafeel.alkafelpay.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The README's start command: Robolectric creates PayApp and launches SplashActivity from the
 * launcher; this prints the screen the app reached. The server comes from -Dpayments.url; with
 * -Dlogin=USERNAME/PASSWORD the login screen is filled in and its button pressed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Polls up to 400 times, idling the main looper 50 ms per round. With 400 rounds that is 20 s
     * of looper time and about 4 s of real sleep, which gives background work time to post back.
     * Each popped intent without a component is dropped, and null means nothing was started in
     * that window.
     */
    private fun next(from: Activity): Intent? {
        for (i in 0 until 400) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
            shadowOf(from).nextStartedActivity?.let { if (it.component != null) return it }
        }
        return null
    }

    private fun report(intent: Intent?) =
        println("Reached: " + (intent?.component?.shortClassName?.substringAfterLast('.') ?: "nothing new"))

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val reached = next(splash)
        report(reached)
        // With limit 2 only the first slash splits, so "bob/pa/ss" gives user "bob" and password
        // "pa/ss". A value with no slash leaves a one-element list, and getOrElse below then types
        // an empty password. Without the property the test ends after the first report.
        val login = System.getProperty("login")?.split('/', limit = 2) ?: return
        if (reached?.component?.className != LoginActivity::class.java.name) return
        // Builds the login screen from the very intent the splash started, so any extras it
        // carried reach LoginActivity.
        val screen = Robolectric.buildActivity(LoginActivity::class.java, reached).setup().get()
        screen.findViewById<EditText>(R.id.username).setText(login[0])
        screen.findViewById<EditText>(R.id.password).setText(login.getOrElse(1) { "" })
        screen.findViewById<View>(R.id.loginButtonText).performClick()
        report(next(screen))
    }
}
