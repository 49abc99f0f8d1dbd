/*
 * Room table whose rows carry only their primary key id.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ChargeInfo(@PrimaryKey val id: Long)
