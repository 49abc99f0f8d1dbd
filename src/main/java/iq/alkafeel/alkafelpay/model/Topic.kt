/*
 * Room row naming a Firebase push topic. subscribe and unSubscribe pass that name to Firebase
 * Messaging, whose topic calls finish asynchronously.
 */
package iq.alkafeel.alkafelpay.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.firebase.messaging.FirebaseMessaging

/**
 * A push topic the login subscribes to.
 */
@Entity
data class Topic(@PrimaryKey val name: String) {

    fun subscribe() {
        FirebaseMessaging.getInstance().subscribeToTopic(name)
    }

    fun unSubscribe() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(name)
    }
}
