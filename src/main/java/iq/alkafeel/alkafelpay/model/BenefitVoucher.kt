/*
 * Holds one voucher that Gson parses from JSON and Room stores in benefit_vouchers, keyed by id;
 * description alone may be null.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * JSON boundId is kept in column benefitID, and contrary becomes other; boundId is a var, so it
 * can be set after parsing.
 */
@Entity(tableName = "benefit_vouchers")
data class BenefitVoucher(
        @PrimaryKey @SerializedName("id")
        val id: Long,
        @ColumnInfo(name = "benefitID") @SerializedName("boundId")
        var boundId: Long,
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("type")
        val type: Int,
        @SerializedName("typeString")
        val typeString: String,
        @SerializedName("description")
        val description: String?,
        @SerializedName("contrary")
        val other: String,
        @SerializedName("amount2")
        val amount2: String
)
