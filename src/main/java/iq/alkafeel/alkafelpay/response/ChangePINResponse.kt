/*
 * Response body of a PIN change, carrying the PIN string.
 */
package iq.alkafeel.alkafelpay.response

class ChangePINResponse : APIResponse() {
    var pin: String? = null
}
