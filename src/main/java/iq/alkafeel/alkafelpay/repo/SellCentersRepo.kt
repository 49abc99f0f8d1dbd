/*
 * Serves the sell-center list as LiveData, first emitting a loading state, then cached database
 * rows on a first-page request, then the remote result. The remote fetch is handed a second block
 * that rewrites the cache on the IO dispatcher before the final response is emitted.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.model.SellCenter
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.DataDao
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SellCentersRepo(
    remoteSource: RemoteSource,
    val db: DB
) : Repo(remoteSource) {

    private val dataDao: DataDao = db.dataDao()

    fun getSellCenters(token: String, lastId: Long = 0L, fetchDB: Boolean = true): LiveData<StatefulResponse<ListResponse<SellCenter>>> = liveData {
        emit(StatefulResponse.loading(null))
        // Only a first-page request (lastId 0) with fetchDB set shows cached rows; later pages
        // with lastId > 0 go straight to the remote source.
        if ( lastId == 0L && fetchDB )
            emit(StatefulResponse.local(getFromDB()))
        val response = remote(
            { remoteSource.sellCenters(token,lastId) },
            {
                withContext(Dispatchers.IO) {
                    // A first-page load replaces the cached list
                    if ( lastId == 0L )
                        dataDao.deleteSellCenters()
                    // When items is null nothing is inserted, so after a first-page delete the
                    // cache stays empty.
                    it.items?.let { items ->
                        dataDao.insertSellCenters(items)
                    }
                }
            }
        )
        emit(response)
    }

    private suspend fun getFromDB(): ListResponse<SellCenter> {
        val list = withContext(Dispatchers.IO) {
            dataDao.getSellCenters()
        }
        // Wraps the rows in a ListResponse with only items set, so local and remote emissions
        // share one type.
        return ListResponse<SellCenter>().also {
            it.items = list
        }
    }

}
