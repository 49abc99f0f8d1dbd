/*
 * Room entity whose table takes the class name. Every field is a var, so rows can be edited in
 * place.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Wallet(
    @PrimaryKey var id: Long,
    var name: String,
    var number: String,
    var exchangeLimit: Long,
    var exchangeLimitType: Int,
    var owner: Boolean,
    var currency: String,
    var currency2: String,
    var balance: Long,
    var balance2: String
) {
    /**
     * Returns only the wallet number, so any text rendering of a Wallet shows just that.
     */
    override fun toString(): String {
        return "$number"
    }
}
