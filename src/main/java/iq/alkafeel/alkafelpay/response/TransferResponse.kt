/*
 * Reply to a transfer. confirmation stays null when the server leaves it out.
 */
package iq.alkafeel.alkafelpay.response

class TransferResponse : APIResponse() {
    var confirmation: String? = null
}
