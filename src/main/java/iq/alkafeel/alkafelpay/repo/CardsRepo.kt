/*
 * Serves prepaid card categories, amounts and purchases to the UI as LiveData of StatefulResponse,
 * and places direct-charge and buy-card requests. Each read method emits a loading state, then the
 * cached rows, then the result of Repo's remote helper. The lambda passed with that helper swaps
 * the cached rows for the fetched items on the IO dispatcher. Direct charge and card purchase skip
 * the cache and emit only loading and then the remote result.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.model.CardAmount
import iq.alkafeel.alkafelpay.model.CardCategory
import iq.alkafeel.alkafelpay.model.CardPurchase
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.BuyCardResponse
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CardsRepo(
    remoteSource: RemoteSource,
    val db: DB
) : Repo(remoteSource) {

    /**
     * The DAO is fetched once at construction and shared by every cache read and write below.
     */
    private val dataDao = db.dataDao()

    /**
     * Observers get up to three values in order: loading, the cached list (possibly empty), then
     * the remote result.
     */
    fun getCategories(token: String, fetchDB: Boolean = true): LiveData<StatefulResponse<ListResponse<CardCategory>>> {
        return liveData {
            emit(StatefulResponse.loading(null))
            //local data
            emit(StatefulResponse.local(getCategoriesFromDB()))

            // get categories then save to the db
            emit(
                remote({
                    remoteSource.getCardCategories(token)
                }, {
                    withContext(Dispatchers.IO) {
                        // The table is cleared before inserting. When items is null, the category
                        // cache is left empty rather than keeping the old rows.
                        dataDao.deleteCardCategories()
                        it.items?.also { categories ->
                            for (category in categories)
                                dataDao.insert(category)
                        }

                    }

                })
            )
        }
    }

    fun getAmounts(token: String, catId: Long, fetchDB: Boolean = true): LiveData<StatefulResponse<ListResponse<CardAmount>>> {
        return liveData {
            emit(StatefulResponse.loading(null))
            //local data
            emit(StatefulResponse.local(getAmountsFromDB(catId)))

            // get amounts then save to the db
            emit(
                remote({
                    remoteSource.getCardAmounts(token, catId)
                }, {
                    withContext(Dispatchers.IO) {
                        // Only amounts stored for this catId are deleted, so cached amounts of
                        // other categories survive the refresh.
                        dataDao.deleteCardAmounts(catId)
                        it.items?.also { amounts ->
                            for (amount in amounts)
                                dataDao.insert(amount)
                        }
                    }

                })
            )
        }
    }

    /**
     * catId, fromDate and toDate filter only the remote query. The local emission returns every
     * stored purchase regardless of these filters.
     */
    fun getPurchases(token: String, catId: Long?, fromDate: Long?, toDate: Long?, fetchDB: Boolean = true): LiveData<StatefulResponse<ListResponse<CardPurchase>>> {
        return liveData {
            emit(StatefulResponse.loading(null))
            //local data
            emit(StatefulResponse.local(getPurchasesFromDB()))

            // get purchases then save to the db
            emit(
                remote({
                    remoteSource.getCardPurchases(token, catId, fromDate, toDate)
                }, {
                    withContext(Dispatchers.IO) {
                        // All purchases are deleted, not just those matching the filters. A
                        // filtered fetch therefore leaves the cache holding only that filtered
                        // subset.
                        dataDao.deleteCardPurchases()
                        it.items?.also { purchases ->
                            for (purchase in purchases)
                                dataDao.insert(purchase)
                        }
                    }

                })
            )
        }
    }

    fun directCharge(token: String, catId: Long, amountId: Long, phoneNumber: String): LiveData<StatefulResponse<APIResponse>> {
        return liveData {
            emit(StatefulResponse.loading(null))
            emit(
                remote {
                    // RemoteSource takes phoneNumber before catId and amountId, so the argument
                    // order differs from this method's signature.
                    remoteSource.directCharge(token, phoneNumber, catId, amountId)
                }
            )
        }
    }

    /**
     * Nothing is written to the local DB here. The BuyCardResponse reaches the observer only
     * through the remote emission.
     */
    fun buyCard(token: String, catId: Long, amountId: Long): LiveData<StatefulResponse<BuyCardResponse>> {
        return liveData {
            emit(StatefulResponse.loading(null))
            emit(
                remote {
                    remoteSource.buyCard(token, catId, amountId)
                }
            )
        }
    }

    /**
     * Wraps the DAO list in a ListResponse so the cached value has the same type as the remote
     * one. Fields other than items keep their defaults.
     */
    private suspend fun getCategoriesFromDB() : ListResponse<CardCategory> {
        val categories = withContext(Dispatchers.IO) {
            dataDao.getCardCategories()
        }
        return ListResponse<CardCategory>().also {
            it.items = categories
        }
    }

    /**
     * Reads with the same catId key that getAmounts uses when clearing and refilling the cache.
     */
    private suspend fun getAmountsFromDB(catId: Long) : ListResponse<CardAmount> {
        val amounts = withContext(Dispatchers.IO) {
            dataDao.getCardAmounts(catId)
        }
        return ListResponse<CardAmount>().also {
            it.items = amounts
        }
    }

    private suspend fun getPurchasesFromDB() : ListResponse<CardPurchase> {
        val purchases = withContext(Dispatchers.IO) {
            dataDao.getCardPurchases()
        }
        return ListResponse<CardPurchase>().also {
            it.items = purchases
        }
    }


}
