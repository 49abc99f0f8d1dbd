/*
 * Room stores each transaction as a row in the "transactions" table, and Gson reads the same class
 * from JSON by the serialized names. The JSON key "boundId" becomes the primary key column "tid".
 * Vouchers arrive with the JSON but are kept out of the table.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "transactions")
data class Transaction(
    @PrimaryKey @ColumnInfo(name = "tid") @SerializedName("boundId") val boundId: Long,
    @SerializedName("amount") val amount: Double,
    @SerializedName("type") val type: Int,
    @SerializedName("transactionDate") val transactionDate: Long,
    @SerializedName("typeString") val typeString: String,
    @SerializedName("boundNumber") val boundNumber: String,
    @SerializedName("alkafelBillNumber") val alkafelBillNumber: String?,
    @SerializedName("customerId") val customerId: Int,
    @SerializedName("customerName") val customerName: String,
    @SerializedName("walletId") val walletId: Int,
    @SerializedName("amount2") val amount2: String,
    @SerializedName("contrary") val contrary: String,
){
    @Ignore @SerializedName("vouchers") var vouchers: List<TransactionVoucher> = emptyList()
}
