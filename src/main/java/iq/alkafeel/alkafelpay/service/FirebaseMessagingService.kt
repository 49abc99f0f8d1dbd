/*
 * Receives Firebase Cloud Messaging pushes and turns each notification payload into a system
 * notification. Both channels are set up before a message is shown, then sendNotification copies
 * the data payload into a broadcast intent for NotificationBroadcastReceiver and posts the
 * notification on a channel picked from the click action. Messages with only a data payload are
 * logged and nothing is shown.
 */
package iq.alkafeel.alkafelpay.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.RemoteMessage

import iq.alkafeel.alkafelpay.R

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        // Channels are created here and again for each message, since this callback may never run
        // on a device that already had a token. Recreating an existing channel ID does not
        // duplicate it.
        createChannels()
    }

    /**
     * Registers two high-importance channels with the default notification sound and vibration.
     * Channels exist only from Android 8.0 (API 26), so older versions skip this and use the
     * builder defaults in sendNotification. The quoted strings are the channel names and
     * descriptions shown in system settings.
     */
    private fun createChannels() {
        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val soundAttributes: AudioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            val notificationSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "التبليغات",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Configure the notification channel.
            notificationChannel.enableVibration(true)
            notificationChannel.description =
                "اشعارات التبليغات"
            notificationChannel.setSound(notificationSound, soundAttributes)

            val reportChannel = NotificationChannel(
                REPORT_CHANNEL_ID,
                "التقارير",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Configure the notification channel.
            reportChannel.enableVibration(true)
            reportChannel.description =
                "اشعارات التقارير و التحديثات"
            reportChannel.setSound(notificationSound, soundAttributes)
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel)
                notificationManager.createNotificationChannel(reportChannel)
            }
        }
    }

    /**
     * Channels are ensured first, so the notification posted below has its channel on Android 8.0
     * and up.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        createChannels()

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)

            sendNotification(
                remoteMessage.notification!!.title!!,
                remoteMessage.notification!!.body!!,
                remoteMessage.notification!!.clickAction ?: return, // do nothing if no action
                remoteMessage.data
            )
        }
    }

    /**
     * The data payload goes into the extras first, so the FromNotification and action extras put
     * afterwards override any data keys with the same names. Tapping the notification sends a
     * broadcast to NotificationBroadcastReceiver rather than opening a screen directly.
     */
    private fun sendNotification(
        title: String,
        body: String,
        clickAction: String,
        data: Map<String, String>?
    ) {
        val bundle = Bundle()
        data?.forEach {
            bundle.putString(it.key, it.value)
        }

        val intent = Intent(this, NotificationBroadcastReceiver::class.java)
        intent.putExtras(bundle)
        intent.putExtra("FromNotification", true)
        intent.putExtra("action", clickAction)
        // Keeps the low 28 bits of the current time in milliseconds, so the value is always a
        // non-negative Int; e.g. 0x123456789 masks to 0x3456789. It is both the PendingIntent
        // request code and the notification ID, so each notification gets its own ID unless two
        // share the same masked time, which wraps about every 3.1 days.
        val requestID = (System.currentTimeMillis() and 0xfffffff).toInt()
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            requestID,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        // Click actions ending in NotificationDetails go to the nt_id channel and all others to
        // tr_id; e.g. "x.NotificationDetails" lands on nt_id and "x.Report" on tr_id.
        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                if (clickAction.endsWith("NotificationDetails"))
                    NOTIFICATION_CHANNEL_ID
                else
                    REPORT_CHANNEL_ID
            )
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentIntent(pendingIntent)
        // DEFAULT_ALL asks for default sound, vibration and lights; from Android 8.0 these come
        // from the channel instead.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.notify(requestID, notificationBuilder.build())
    }

    private val TAG = "Firebase"

    companion object {
        /**
         * Shared by createChannels and sendNotification. Once a channel exists on a device, its
         * sound and importance set in createChannels no longer change; only a new ID would apply
         * new ones.
         */
        const val NOTIFICATION_CHANNEL_ID = "nt_id"
        const val REPORT_CHANNEL_ID = "tr_id"
    }
}
