/*
 * Wraps a request result with a RequestState, optional data, a message and a response code, built
 * through the companion factories rather than the constructor. Success, local and bad results keep
 * the default code 200; loading and saved set it to 0; error takes its code from the caller. Only
 * bad restricts its data to APIResponse subtypes.
 */
package iq.alkafeel.alkafelpay.response

class StatefulResponse<T>(
    val state: RequestState,
    val data: T?,
    val message: String?,
    var responseCode: Int = 200
) {

    companion object {

        fun <M> success(data: M?): StatefulResponse<M> {
            return StatefulResponse(RequestState.SUCCESS, data, null)
        }

        fun <M> loading(data: M?): StatefulResponse<M> {
            return StatefulResponse(RequestState.LOADING, data, null, 0)
        }

        fun <M> error(
            data: M?,
            message: String?,
            responseCode: Int = 200
        ): StatefulResponse<M> {
            return StatefulResponse(RequestState.ERROR, data, message, responseCode)
        }

        fun <M> local(data: M?): StatefulResponse<M> {
            return StatefulResponse(RequestState.LOCAL, data, null)
        }
        fun <M: APIResponse> bad(response: M?, message: String?): StatefulResponse<M> {
            return StatefulResponse(RequestState.BAD, response, message)
        }
        fun <M> saved(data: M?): StatefulResponse<M> {
            return StatefulResponse(RequestState.SAVED, data, null, 0)
        }

    }
}
