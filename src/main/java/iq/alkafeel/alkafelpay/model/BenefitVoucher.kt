package iq.alkafeel.alkafelpay.model

import com.google.gson.annotations.SerializedName

/**
 * JSON "contrary" maps to other, description may be null, and boundId is the only field that can
 * be reassigned.
 */
data class BenefitVoucher(
        @SerializedName("id")
        val id: Long,
        @SerializedName("boundId")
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
