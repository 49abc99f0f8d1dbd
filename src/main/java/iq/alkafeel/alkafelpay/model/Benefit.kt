/*
 * Holds one benefit record that Gson parses from JSON and Room stores in the benefit table, keyed
 * by boundId.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The JSON key contrary maps to the property other, so Room names that column other, not contrary.
 */
@Entity(tableName = "benefit")
data class Benefit(
        @PrimaryKey @SerializedName("boundId")
        val boundId: Long,
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("type")
        val type: Int,
        @SerializedName("transactionDate")
        val transactionDate: Long,
        @SerializedName("typeString")
        val typeString: String,
        @SerializedName("boundNumber")
        val boundNumber: String,
        @SerializedName("customerId")
        val customerId: Int,
        @SerializedName("customerName")
        val customerName: String,
        @SerializedName("walletId")
        val walletId: Int,
        @SerializedName("amount2")
        val amount2: String,
        @SerializedName("contrary")
        val other: String
) {
    /**
     * Room skips this field, so a Benefit read back from the database has only the empty default
     * list.
     */
    @Ignore @SerializedName("vouchers")
    var vouchers: List<BenefitVoucher> = emptyList()
}
