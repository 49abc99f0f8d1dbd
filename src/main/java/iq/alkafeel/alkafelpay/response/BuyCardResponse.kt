/*
 * Reply to a card purchase. number stays null when the server sends none.
 */
package iq.alkafeel.alkafelpay.response

class BuyCardResponse : APIResponse() {
    var number: String? = null
}
