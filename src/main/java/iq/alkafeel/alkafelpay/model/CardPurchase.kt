/*
 * Defines a purchase record that Gson reads from JSON with nested category and amount objects, and
 * that Room flattens into one card_purchases row.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The category_ and amount_ prefixes keep the two nested ids, titles and images from clashing, so
 * the category id becomes column category_id and the amount catId becomes amount_cardCateId.
 */
@Entity(tableName = "card_purchases")
data class CardPurchase(
    @PrimaryKey @SerializedName(value = "id")
    val id: Long,
    @SerializedName(value = "boundId")
    val boundId: Long,
    @Embedded(prefix = "category_") @SerializedName(value = "category")
    val category: CardCategory,
    @Embedded(prefix = "amount_") @SerializedName(value = "amount")
    var amount: CardAmount,
    @SerializedName(value = "price")
    val price: Long,
    @SerializedName(value = "transactionDate")
    val transactionDate: Long,
    @SerializedName(value = "method")
    val method: Int,
    @SerializedName(value = "methodName")
    val methodName: String,
    @SerializedName(value = "phoneNumber")
    val phoneNumber: String,
    @SerializedName(value = "cardNumber")
    val cardNumber: String,
    @SerializedName(value = "customerName")
    val customerName: String,
    @SerializedName(value = "entityId")
    val entityId: Long
)
