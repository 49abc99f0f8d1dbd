/*
 * An OkHttp interceptor that adds fixed version and system query parameters to every outgoing URL,
 * plus a helper that rebuilds a request as a POST with extra text appended to its body.
 */
package iq.alkafeel.alkafelpay.utils

import iq.alkafeel.alkafelpay.PayApp
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class DefaultsDataInterceptor(private val payApp: PayApp) : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // append default query parameters
        val request = chain.request()
        // The parameters go in as given, after any existing query, so /pay?id=3 becomes
        // /pay?id=3&version=8&system=android.
        val getUrlBuilder = request.url.newBuilder()
            .addEncodedQueryParameter("version", 8.toString())
            .addEncodedQueryParameter("system", "android")

        val authenticatedRequest = request.newBuilder().url(getUrlBuilder.build()).build()
        return chain.proceed(authenticatedRequest)
    }

    @Throws(IOException::class)
    fun interceptRequest(request: Request, parameter: String): Request {
        // The request must have a body, or the !! below throws. The parameter is appended as it
        // stands, so a body "a=1" with "&b=2" becomes "a=1&b=2" and keeps the original content
        // type.
        val buffer = Buffer()

        // write old body
        request.body!!.writeTo(buffer)
        buffer.writeString(parameter, Charset.defaultCharset())
        val formBody = buffer.readUtf8()


        val body = RequestBody.create(request.body!!.contentType(), formBody)
        val newRequest = request.newBuilder()
            .post(body)
            .build()
        return newRequest
    }
}
