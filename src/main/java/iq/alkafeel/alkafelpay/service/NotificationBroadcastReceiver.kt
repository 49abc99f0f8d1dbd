/*
 * An intent with no action extra is dropped without doing anything. Both the forwarded broadcast
 * and the launch intent get a copy of every extra, including the action itself.
 */
package iq.alkafeel.alkafelpay.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import iq.alkafeel.alkafelpay.ui.SplashActivity

/**
 * A tapped notification goes to a running MainActivity through its local broadcast; when none is
 * registered, the app starts from SplashActivity with the same action and extras.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra("action") ?: return
        // sendBroadcast returns false when no receiver in this process is registered for the
        // action, and that false is what selects the launch path.
        val delivered = LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent(action).putExtras(intent))
        if (!delivered) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            context.startActivity(Intent(context, SplashActivity::class.java)
                .setAction(action)
                .putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
