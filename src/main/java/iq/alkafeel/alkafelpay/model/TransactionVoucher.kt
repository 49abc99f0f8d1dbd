/*
 * Room stores each voucher in "transactions_vouchers" under its own id, and Gson fills it from
 * JSON. The JSON "boundId" is saved in the "transactionID" column.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "transactions_vouchers")
data class TransactionVoucher(
    @PrimaryKey @SerializedName("id") val id: Long,
    @ColumnInfo(name = "transactionID") @SerializedName("boundId") var boundId: Long,
    @SerializedName("amount") val amount: Double,
    @SerializedName("type") val type: Int,
    @SerializedName("typeString") val typeString: String,
    @SerializedName("description") val description: String?,
    @SerializedName("contrary") val contrary: String,
    @SerializedName("amount2") val amount2: String)
