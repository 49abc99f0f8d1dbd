/*
 * Room row made of only a primary key, a Long id.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Owner(@PrimaryKey val id: Long)
