package iq.alkafeel.alkafelpay.model

import com.google.gson.annotations.SerializedName

/**
 * Gson skips this constructor, so a key missing from JSON leaves a non-null field null.
 */
data class CardCategory (
    @SerializedName(value = "id")
    val id :Long,
    @SerializedName(value = "title")
    val title:String,
    @SerializedName(value = "image")
    val image:String,
    @SerializedName(value = "sellerName")
    val sellerName:String,
    @SerializedName(value = "hasDirectCharge")
    val hasDirectCharge:Boolean
)
