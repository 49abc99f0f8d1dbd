/*
 * Runs a subclass's Retrofit request and folds the outcome into a StatefulResponse with three
 * results: success, bad or error. Only an HTTP 200 with a body is read further, and then the
 * body's state code chooses success or bad. The matching callback runs before the result is built.
 */
package iq.alkafeel.alkafelpay.repo

import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.RemoteSource
import retrofit2.Response

open class Repo(protected val remoteSource: RemoteSource) {

    /**
     * Calls the full overload with an empty onSuccess, so every callback is a no-op.
     */
    protected suspend fun <T : APIResponse> remote(request: suspend () -> Response<T>) = remote(request, {})
    protected suspend fun <T : APIResponse> remote(
            request: suspend () -> Response<T>,
            onSuccess: suspend (T) -> Unit = {},
            onBad: suspend (T) -> Unit = {},
            onError: suspend (Exception?) -> Unit = {}
    ): StatefulResponse<T> {
        return try {
            val response = request()
            // A 204 or 201 response, or a null body, takes the error branch.
            if (response.isSuccessful && response.body() != null && response.code() == 200) {
                val rawResponse = response.body()!!
                // State code 1 means success; any other value, for example 0, gives bad with the
                // server's own message.
                if (rawResponse.state.code == 1) {
                    onSuccess(rawResponse)
                    StatefulResponse.success(rawResponse)
                } else {
                    onBad(rawResponse)
                    StatefulResponse.bad(rawResponse, rawResponse.state.message)
                }
            } else {
                onError(null)
                StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت", 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e)
            StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت", 0)
        }
    }

}
