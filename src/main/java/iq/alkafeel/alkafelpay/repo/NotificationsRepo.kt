/*
 * Serves notifications as LiveData that emits a loading state, then cached rows for a first page,
 * then the network result. The remote callback writes each received page into the local database,
 * which the next first-page load reads back.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.model.Notification
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.DataDao
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationsRepo(remoteSource: RemoteSource, val db : DB): Repo(remoteSource){

    private val dataDao : DataDao = db.dataDao()

    fun getNotifications(
        token: String,
        lastId: Long = 0,
        fetchDB: Boolean = true
    ) : LiveData<StatefulResponse<ListResponse<Notification>>> =
        liveData {
            emit(StatefulResponse.loading(null))

            // A lastId of zero marks the first page, and only that page shows cached rows, and
            // only when fetchDB is set.
            if(lastId == 0L && fetchDB)
                emit(StatefulResponse.local(getFromDB()))

            emit(remote({ remoteSource.notifications(token, lastId) }, {

                withContext(Dispatchers.IO) {

                    // A first page clears old rows before inserting, while later pages append.
                    // Null items leave the cache as it is.
                    if(lastId == 0L) dataDao.deleteNotifications()
                    it.items?.let { it1 -> dataDao.insertNotifications(it1) }
                }
            }))
        }

    /**
     * Wraps the cached rows in a ListResponse so local and remote emissions share one type.
     */
    private suspend fun getFromDB() : ListResponse<Notification> {
        val list = withContext(Dispatchers.IO) { dataDao.getNotifications() }
        val response = ListResponse<Notification>()
        response.items = list
        return response
    }
}
