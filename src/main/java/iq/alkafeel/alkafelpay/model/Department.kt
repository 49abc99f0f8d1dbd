/*
 * Room entity holding just a Long id as its primary key.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Department(@PrimaryKey val id: Long)
