/*
 * OkHttp interceptor that adds headers to every request. It adds a User-Agent, built once from
 * build fields, the locale language and the given device name. It also adds fixed system and
 * version headers and an iid read from Koin-provided SharedPreferences on every call.
 */
package iq.alkafeel.alkafelpay.utils

import android.content.SharedPreferences
import android.os.Build
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.KoinComponent
import org.koin.core.get

class UserAgentInterceptor(val deviceName:String): Interceptor, KoinComponent {

    val userAgent:String
    init {
        val agent = "1.0.8_release_" +
                Build.MANUFACTURER + "-Brand:" + Build.BRAND + "-Model:" + Build.MODEL +
                "-SDK:" + Build.VERSION.SDK_INT + " -Device:" + Build.DEVICE + " -Lang:" +
                Locale.getDefault().language + "-Name:" + deviceName

        // Only a safe character set is allowed in the header value
        userAgent = agent.replace("[^a-zA-Z0-9.:();]".toRegex(), "_")
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        // Looked up per request, so a newly saved iid is sent without rebuilding the interceptor.
        val prefs: SharedPreferences = get()

        return chain.proceed(chain.request().newBuilder()
            .header("User-Agent", userAgent)
            .header("system", "android")
            .header("version", 8.toString())
            .header("iid", prefs.getString("iid", ""))
            .build())
    }
}
