/*
 * Room row in the sub_account table, built from the server's JSON, where the nullable fields may
 * be absent. active is a non-null Boolean, so Gson reads it through the Int2BooleanTypeAdapter
 * registered in appModule rather than with its default boolean handling.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "sub_account")
data class SubAccount(
    @PrimaryKey @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("username") val username: String,
    @SerializedName("phone") val phone: String?,
    @SerializedName("active") val active: Boolean,
    @SerializedName("exChangeLimitAmount") val exChangeLimitAmount: Double?,
    @SerializedName("exChangeLimitType") val exChangeLimitType: Int?,
    @SerializedName("notifications") val notifications: Int,
    @SerializedName("reports") val reports: Int
)
