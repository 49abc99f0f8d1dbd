package iq.alkafeel.alkafelpay.model

import com.google.gson.annotations.SerializedName

data class CardAmount (
    @SerializedName(value = "id")
    val id :Long,
    @SerializedName(value = "title")
    val title:String,
    @SerializedName(value = "image")
    val image:String,
    @SerializedName(value = "region")
    val region:String,
    @SerializedName(value = "hasDirectCharge")
    val hasDirectCharge:Boolean,
    @SerializedName(value = "catId")
    val catId:Long,
)
