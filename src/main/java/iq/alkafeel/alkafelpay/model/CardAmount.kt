/*
 * Defines a card amount record that Gson fills from JSON and Room stores in the card_amount table.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The JSON key catId is stored in the column cardCateId, so queries must use that column name; id
 * is both the JSON key and the primary key.
 */
@Entity(tableName = "card_amount")
data class CardAmount (
    @PrimaryKey @SerializedName(value = "id")
    val id :Long,
    @SerializedName(value = "title")
    val title:String,
    @SerializedName(value = "image")
    val image:String,
    @SerializedName(value = "region")
    val region:String,
    @SerializedName(value = "hasDirectCharge")
    val hasDirectCharge:Boolean,
    @ColumnInfo(name = "cardCateId") @SerializedName(value = "catId")
    val catId:Long,
)
