/*
 * Wraps the sub-account calls to the remote source in LiveData streams that first emit a loading
 * state and then the result of the inherited remote helper. The list query can also emit cached
 * rows from the local database before the network result, and its callback refreshes that cache.
 * Adding an account stores the returned item locally. Single-account lookup reads only the cache,
 * while delete and suspend only call the server and leave the cache as it is.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.model.SubAccount
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.SingleResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubAccountsRepo(
    remoteSource: RemoteSource,
val db: DB
) : Repo(remoteSource) {

    private val dataDao = db.dataDao()

    /**
     * الحسابات الفرعية
     *
     * @param token
     * @param lastId
     * @return LiveData<StatefulResponse<ListResponse<SubAccount>>>
     */
    fun getSubAccounts(
        token: String,
        lastId: Long = 0,
        fetchDB: Boolean = true
    ) = liveData<StatefulResponse<ListResponse<SubAccount>>> {
        emit(StatefulResponse.loading(null))
        // The cached list is shown only for the first page (lastId 0) and only when fetchDB is
        // true; later pages go straight to the network.
        if (lastId == 0L && fetchDB) {
            val local = getFromDB()
            emit(StatefulResponse.local(local))
        }
        val remote = remote({
            remoteSource.subAccounts(token, lastId)
        }, { response ->
            withContext(Dispatchers.IO) {
                // Only a first-page load clears the stored sub-accounts before inserting, so
                // paging with a nonzero lastId adds to the cache instead of replacing it.
                if (lastId == 0L)
                    dataDao.deleteSubAccounts()

                // A null items list leaves the cache empty for a first-page load, or unchanged for
                // a later page.
                response.items?.let {
                    dataDao.insertSubAccounts(
                        it
                    )
                }
            }
        })
        emit(remote)
    }

    /**
     * Wraps the DAO rows in a ListResponse with only items set, so the cached result has the same
     * shape as the remote one.
     */
    private suspend fun getFromDB(): ListResponse<SubAccount> {
        val list = withContext(Dispatchers.IO) {
            dataDao.getSubAccounts()
        }
        val response = ListResponse<SubAccount>()
        response.items = list
        return response
    }


    /**
     * اضافة حساب فرعي
     *
     * @param token
     * @param subId
     * @param name
     * @param username
     * @param password
     * @param phone
     * @param notifications
     * @param reports
     * @param exLimitType
     * @param exLimitAmount
     * @return liveData
     */
    fun addSubAccount(
        token: String,
        subId: Long,
        name: String,
        username: String,
        password: String?,
        phone: String,
        notifications: Int,
        reports: Int,
        exLimitType: Int = 0,
        exLimitAmount: Long = 0
    ) = liveData<StatefulResponse<SingleResponse<SubAccount>>> {
        emit(StatefulResponse.loading(null))
        val remote = remote({
            remoteSource.subAccount(
                token,
                subId,
                name,
                username,
                password,
                phone,
                notifications,
                reports,
                exLimitType,
                exLimitAmount
            )
        }, { response ->
            withContext(Dispatchers.IO) {
                // The callback assumes the response carries an item; a null item throws here.
                dataDao.insert(response.item!!)
            }
        })
        emit(remote)
    }


    /**
     * Reads one sub-account from the local database only and emits it once, with no loading state
     * and no network call.
     */
    fun getSubAccount(id: Long): LiveData<SubAccount?> {
        return liveData {
            val item = withContext(Dispatchers.IO) {
                dataDao.getSubAccount(id)
            }
            emit(item)
        }
    }

    /**
     * No callback is passed to remote, so the local copy of the deleted account is not removed
     * here.
     */
    fun deleteSubAccount(token: String, id: Long): LiveData<StatefulResponse<APIResponse>> {
        return liveData {
            emit(StatefulResponse.loading(null))
            val remote = remote({
                remoteSource.deleteSubAccount(token, id)
            })
            emit(remote)
        }
    }

    fun suspendSubAccount(token: String, id: Long, suspend: Boolean) : LiveData<StatefulResponse<APIResponse>> {
        return liveData {
            emit(StatefulResponse.loading(null))
            val remote = remote({
                // The suspend flag goes to the server as an integer: true sends 1 and false sends
                // 0.
                remoteSource.suspendSubAccount(token, id, if (suspend) 1 else 0)
            })
            emit(remote)
        }
    }
}
