/*
 * Holds a shared Arabic message shown when network loading fails.
 */
package iq.alkafeel.alkafelpay.model

object Messages {
    const val NETWORK_FAILED = "فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
}
