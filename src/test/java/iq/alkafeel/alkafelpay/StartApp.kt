package iq.alkafeel.alkafelpay

import android.content.Intent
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
 * launcher; this prints the screen the app reached. The server comes from -Dpayments.url.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        var next: Intent? = null
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
            next = shadowOf(splash).nextStartedActivity ?: continue
            break
        }
        println("Reached: " + (next?.component?.shortClassName?.substringAfterLast('.') ?: "SplashActivity"))
    }
}
