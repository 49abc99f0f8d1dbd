/*
 * Keeps a RemoteSource and a DB; declares no methods and does not extend Repo.
 */
package iq.alkafeel.alkafelpay.repo

import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.RemoteSource

class WalletsRepo(private val remoteSource: RemoteSource, val db: DB) {
}
