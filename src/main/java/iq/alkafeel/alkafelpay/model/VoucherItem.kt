/*
 * Gson-only model, not a Room entity, with the price kept as text.
 */
package iq.alkafeel.alkafelpay.model

import com.google.gson.annotations.SerializedName

data class VoucherItem(
    @SerializedName("ItemName") val name: String,
    @SerializedName("ItemQty") val quantity: Double,
    @SerializedName("NetPrice") val netPrice: String
)
