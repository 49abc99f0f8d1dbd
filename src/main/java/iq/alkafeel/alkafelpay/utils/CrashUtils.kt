/*
 * Thin wrappers over the FirebaseCrashlytics singleton that forward a non-null throwable or log
 * line and skip null.
 */
package iq.alkafeel.alkafelpay.utils

import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashUtils {

    // Log crashes
    fun logCrash(e: Throwable?) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (e != null) crashlytics.recordException(e)
    }

    fun crashlyticsLog(log: String?) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (log != null) crashlytics.log(log)
    }

    /**
     * A name and value pair that addAnswerEvent puts into a Bundle as key and string value.
     */
    class AnswersEvent(val name: String, val value: String)

    fun addAnswerEvent(event: AnswersEvent?) {
       val bundle = Bundle()
       event?.name?.let { bundle.putString(event.name, event.value) }
    }
}
