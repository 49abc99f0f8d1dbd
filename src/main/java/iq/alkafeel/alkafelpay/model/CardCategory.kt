/*
 * Defines a card category record that Gson reads from JSON and Room keeps in the card_category
 * table.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Field names match their JSON keys and column names one to one, and id is the primary key.
 */
@Entity(tableName = "card_category")
data class CardCategory (
    @PrimaryKey @SerializedName(value = "id")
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
