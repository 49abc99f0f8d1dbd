/*
 * Defines the Room-stored customer entity, with an optional parent customer flattened into the
 * same row.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table name defaults to the class name; pin, notifications and reports default to empty or
 * zero, and a null parent leaves every parent_ column null.
 */
@Entity
data class Customer(
    @PrimaryKey var id: Long,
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
    @Embedded(prefix = "parent_") var parent: ParentCustomer?=null) {
}
