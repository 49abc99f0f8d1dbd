package iq.alkafeel.alkafelpay.model

import com.google.gson.annotations.SerializedName

/**
 * Category and amount arrive as nested objects. Amount alone is a var, so it can be replaced after
 * parsing, which changes equals and hashCode.
 */
data class CardPurchase(
    @SerializedName(value = "id")
    val id: Long,
    @SerializedName(value = "boundId")
    val boundId: Long,
    @SerializedName(value = "category")
    val category: CardCategory,
    @SerializedName(value = "amount")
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
