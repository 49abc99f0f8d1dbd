/*
 * The suffix checks run in order and ignore any prefix. For example, "x.TransactionDetails" gives
 * Transaction, and an action that matches neither suffix gives null.
 */
package iq.alkafeel.alkafelpay.model

/**
 * The screen a notification opens, read from the end of its click action.
 */
enum class NotificationTypes {
    Notification,
    Transaction;

    companion object {
        fun fromAction(action: String): NotificationTypes? = when {
            action.endsWith("NotificationDetails") -> Notification
            action.endsWith("TransactionDetails") -> Transaction
            else -> null
        }
    }
}
