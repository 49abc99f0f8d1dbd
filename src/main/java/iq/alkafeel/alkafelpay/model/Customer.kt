package iq.alkafeel.alkafelpay.model

/**
 * Every property is a var, so equality and hashCode shift whenever a field changes.
 */
data class Customer(
    var id: Long,
    var id2: Long,
    var name: String,
    var type:Int,
    var badgeNumber: String?,
    var phone: String?,
    var department: String?,
    var section: String?,
    var unit: String?,
    var token: String,
    var key: String,
    var pin:String = "",
    var notifications: Int=0,
    var reports:Int=0,
    var parent: ParentCustomer?=null) {
}
