/*
 * Room row in the centers table. Gson fills its id, name and address from the JSON keys named in
 * SerializedName.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "centers")
data class SellCenter(
    @PrimaryKey @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("address") val address: String
)
