/*
 * Loads customer transactions as LiveData streams that first emit a loading state, may emit
 * locally cached rows, and then emit the result of a remote call made through the inherited remote
 * helper. The second block given to that helper writes returned transactions and their vouchers
 * into the local DAO on the IO dispatcher, so later cache reads see them. Vouchers are stored
 * apart from their transaction and linked to it through boundId, which is how the single-item read
 * puts them back together.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.SingleResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TransactionsRepo(remoteSource: RemoteSource, val db: DB) : Repo(remoteSource) {

    private val dataDao = db.dataDao()

    fun getTransactions(
        token: String,
        lastId: Long = 0,
        fromDate: Long = 0,
        toDate: Long = 0,
        type: Int = 0,
        fetchDB: Boolean = true
    ): LiveData<StatefulResponse<ListResponse<Transaction>>> = liveData {

        emit(StatefulResponse.loading(null))

        // Only the first page is served from the local cache before the remote call
        if (lastId == 0L && fetchDB) {
            val cached = getFromDB()
            emit(StatefulResponse.local(cached))
        }

        val response = remote({
            remoteSource.customerTransactions(token, lastId, fromDate, toDate, type)
        }, {

            withContext(Dispatchers.IO) {

                // A fresh first page replaces the whole cache
                if (lastId == 0L) dataDao.deleteTransaction()
                // With null items the block stops here, so for a first page the cache has already
                // been emptied and stays empty.
                val items = it.items ?: return@withContext
                items.forEach { item ->
                    dataDao.insert(item)
                    // Each voucher takes its transaction's boundId before insert, so
                    // getTransactionVouchers can find it later.
                    val nId = item.boundId
                    item.vouchers.forEach { voucher ->
                        voucher.boundId = nId
                        dataDao.insert(voucher)
                    }
                }
            }
        })
        emit(response)
    }

    fun getTransaction(
        token: String,
        id: Long = 0
    ): LiveData<StatefulResponse<SingleResponse<Transaction>>> = liveData {

        emit(StatefulResponse.loading(null))

        // A cached transaction ends the stream here, so no remote call is made for an id that is
        // already stored.
        getFromDB(id)?.let {
            emit(StatefulResponse.success(SingleResponse(it)))
            return@liveData
        }

        val response = remote({
            remoteSource.transaction(token, id)
        }, {

            withContext(Dispatchers.IO) {
                val item = it.item ?: return@withContext
                dataDao.insert(item)
                val nId = item.boundId
                item.vouchers.forEach { voucher ->
                    voucher.boundId = nId
                    dataDao.insert(voucher)
                }
            }
        })
        emit(response)
    }



    private suspend fun getFromDB(): ListResponse<Transaction> {

        val cache = withContext(Dispatchers.IO) { dataDao.getTransactions() }

        ListResponse<Transaction>().apply {

            items = cache
            // This return leaves getFromDB itself, not only the apply block.
            return this
        }
    }


    private suspend fun getFromDB(id: Long): Transaction? {

        val cache = withContext(Dispatchers.IO) { dataDao.getTransaction(id) } ?: return null
        // Vouchers are kept apart from the transaction row and are attached again through the
        // shared boundId.
        cache.vouchers = dataDao.getTransactionVouchers(cache.boundId)
        return cache
    }
}
