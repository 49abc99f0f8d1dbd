package iq.alkafeel.alkafelpay.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * date is in seconds and is stored in the time column, by which the list is ordered.
 */
@Entity(tableName = "notification")
data class Notification(
    @PrimaryKey @SerializedName("id") val id: Long,
    @SerializedName("text") val text: String,
    @ColumnInfo(name = "time") @SerializedName("date") val date: Long
)
