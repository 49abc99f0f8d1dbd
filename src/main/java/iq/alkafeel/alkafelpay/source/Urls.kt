/*
 * Holds the site root and the API base derived from it by appending mobile/.
 */
package iq.alkafeel.alkafelpay.source

object Urls {
    const val site = "https://wallet-service.example/"
    const val api = "${site}mobile/"
}
