/*
 * Outcome states that StatefulResponse tags onto each wrapped request result.
 */
package iq.alkafeel.alkafelpay.response

enum class RequestState {
    SUCCESS,
    LOADING,
    ERROR,
    BAD,
    LOCAL,
    SAVED
}
