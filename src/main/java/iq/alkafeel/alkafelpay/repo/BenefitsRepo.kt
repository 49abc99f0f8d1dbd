/*
 * Serves a customer's benefits as LiveData. It emits a loading state first, then, on a first-page
 * request, the benefits cached in the local database, and finally the result of the remote call
 * made through the parent Repo's `remote`. The second lambda passed to `remote` receives the
 * fetched response and stores its benefits and their vouchers on the IO dispatcher. A first page
 * clears the stored benefits before the new ones are inserted.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.model.Benefit
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.DataDao
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BenefitsRepo(
        remoteSource: RemoteSource,
        val db: DB
) : Repo(remoteSource) {

    private val dataDao: DataDao = db.dataDao()



    fun getBenefits(
            token: String,
            lastId: Long = 0,
            fromDate: Long = 0,
            toDate: Long = 0,
            type: Int = 0,
            fetchDB: Boolean = true
    ): LiveData<StatefulResponse<ListResponse<Benefit>>> {

        return liveData {

            emit(StatefulResponse.loading(null))

            // A lastId of 0 marks the first page, so paginated requests, or callers passing
            // fetchDB = false, skip the cached emission.
            if (lastId == 0L && fetchDB) {
                // return data from db
                val localResponse = getFromDB()
                emit(StatefulResponse.local(localResponse))
            }

            val response = remote(
                    { remoteSource.customerBenefits(token, lastId, fromDate, toDate, type) },
                    { response ->

                        withContext(Dispatchers.IO) {

                            // Clear benefits from db only on first load, not on paginated scrolling
                            if (lastId == 0L) dataDao.deleteBenefits()

                            // save new benefits to database
                            response.items?.forEach { benefit ->
                                dataDao.insert(benefit)

                                val boundId = benefit.boundId
                                // Each voucher is given its benefit's boundId before insertion, so
                                // stored vouchers share the boundId of their parent benefit.
                                benefit.vouchers.forEach { voucher ->
                                    voucher.boundId = boundId
                                    dataDao.insert(voucher)
                                }
                            }
                        }
                    }
            )
            // Whatever state `remote` returns is emitted last, after any local emission.
            emit(response)
        }

    }

    /**
     * Reads on the IO dispatcher and wraps the rows in a ListResponse with only items set.
     */
    private suspend fun getFromDB(): ListResponse<Benefit> {
        val items = withContext(Dispatchers.IO) {
            dataDao.getBenefits()
        }
        return ListResponse<Benefit>().also { listResponse ->
            listResponse.items = items
        }
    }

}
