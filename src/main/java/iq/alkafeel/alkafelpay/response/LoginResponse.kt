/*
 * Login response carrying the customer, their wallet and a list of topic names.
 */
package iq.alkafeel.alkafelpay.response

import iq.alkafeel.alkafelpay.model.Customer
import iq.alkafeel.alkafelpay.model.Wallet

class LoginResponse : APIResponse() {
    var customer: Customer? = null
    var wallet: Wallet? = null
    var topics: List<String>? = null
}
