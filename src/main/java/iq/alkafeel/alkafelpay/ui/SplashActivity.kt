/*
 * Shows a splash screen whose logo fades in, waits, then sends the user on. If the local database
 * holds both a customer and a wallet, it opens MainActivity carrying the launching intent's
 * details. Otherwise it opens LoginActivity. The database read runs on the IO dispatcher, and
 * navigation switches back to the main thread.
 */
package iq.alkafeel.alkafelpay.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.source.DB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class SplashActivity : AppCompatActivity() {

    /**
     * Resolved lazily through Koin, so the first access happens inside the IO block.
     */
    val db by inject<DB>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        Log.e("intent.action", intent.action.toString())
        Log.e("intent.dataString", "${intent.dataString}")
        Log.e("intent.scheme", "${intent.scheme}")
        Log.e("intent.type", "${intent.type}")
        Log.e("intent.flags", intent.flags.toString())


        // lifecycleScope cancels this coroutine when the activity is destroyed, so no navigation
        // fires afterwards.
        lifecycleScope.launchWhenCreated {

            findViewById<AppCompatImageView>(R.id.splash_logo)
                .animate()
                .alpha(1f)
                .setDuration(900)
                .start()

            // Launcher starts show the splash longer than other entry points
            if (intent.action.toString() == "android.intent.action.MAIN")
                // With no action set, toString() gives "null", which falls to the shorter delay.
                delay(2000)
            else
                delay(500)


            withContext(Dispatchers.IO) {

                val dao = db.customerDao()
                val customer = dao.getCustomer()
                val wallet = dao.getWallet()

                withContext(Dispatchers.Main) {

                    // Both records are required; a customer without a wallet still goes to login.
                    if (customer != null && wallet != null)
                        startMain()
                    else
                        startLogin()
                }
            }
        }
    }

    fun startMain() {
        val mainIntent = Intent(this, MainActivity::class.java)
        // putExtras copies only extras, so data and action are added as named extras.
        mainIntent.putExtras(intent)
        mainIntent.putExtra("dataString", intent.dataString)
        mainIntent.putExtra("action", intent.action)
        startActivity(mainIntent)
        // Finishing keeps Back from returning to the splash.
        finish()
    }

    fun startLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
