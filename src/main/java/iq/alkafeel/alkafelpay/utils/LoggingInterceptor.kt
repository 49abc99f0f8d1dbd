/*
 * OkHttp interceptor that logs each request's URL, connection and header names, plus form field
 * names with their values masked. It then passes the request on and logs the response code and the
 * time taken.
 */
package iq.alkafeel.alkafelpay.utils

import android.util.Log
import java.io.IOException
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class LoggingInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // The start time is taken before proceed, so the measured time covers everything later in
        // the chain, including the network call.
        val t1 = System.nanoTime()

        val requestLog = String.format(
            "Sending request %s on %s%n%s",
            request.url,
            chain.connection(),
            request.headers.names()
        )
        Log.i("request ", requestLog)

        val requestBody = request.body
        if (requestBody != null) {
            if (requestBody is FormBody) {
                // Only field names reach the log: fields a and b are logged as a=***&b=***.
                val body: String = (0 until requestBody.size).joinToString("&") {
                    requestBody.name(it) + "=***"
                }
                Log.i("request ", "body for " + request.url.toString() + " = " + body)
            }
        }
        val response: Response = chain.proceed(request)
        val t2 = System.nanoTime()
        // Nanoseconds divided by 1e6 give milliseconds, so 2,500,000 ns prints as 2.5ms.
        val responseLog = String.format(
            "Received response for %s in %.1fms%n %d",
            response.request.url, (t2 - t1) / 1e6, response.code
        )
        Log.i("response :", responseLog)

        return response
    }
}
