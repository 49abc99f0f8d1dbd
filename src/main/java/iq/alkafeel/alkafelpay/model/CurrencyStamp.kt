/*
 * Room entity with a single column, its Long id key.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CurrencyStamp(@PrimaryKey val id: Long)
