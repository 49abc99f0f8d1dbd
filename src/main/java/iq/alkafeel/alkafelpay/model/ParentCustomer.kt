package iq.alkafeel.alkafelpay.model

/**
 * The main account of a sub-account, stored in Customer's parent_ columns.
 */
data class ParentCustomer(
    var id: Long,
    var name: String,
    var phone: String?
)
