/*
 * Wraps the login, re-login, logout and push-token calls to the remote source. Each of the three
 * session calls returns a LiveData of StatefulResponse that first emits loading and then one final
 * state. After a valid login or re-login, the customer and wallet are saved to the local database
 * inside one transaction. Stored topics are then matched against the server list: topics that are
 * new are subscribed and inserted, and stored topics the server no longer sends are unsubscribed
 * and deleted. Logout and fcmToken hand their calls to the inherited remote helper.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.model.Topic
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.LoginResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginRepo(
    remoteSource: RemoteSource,
    val db: DB
) : Repo(remoteSource) {

    /**
     * The outcome depends on what comes back. A transport failure or a non-200 status gives error
     * with the HTTP code. A body whose state code is not 1, or that lacks customer or wallet,
     * gives bad carrying the body. A valid body gives success, but only after it is cached. Any
     * thrown exception gives error with code 0.
     */
    suspend fun login(username: String, password: String) = liveData<StatefulResponse<LoginResponse>> {
        emit(StatefulResponse.loading(null))
        try {
            val response = remoteSource.login(username, password)
            //no data
            if (!response.isSuccessful || response.body() == null || response.code() != 200) {
                emit(StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت", response.code()))
            } else {
                val data = response.body()!!
                //failed
                if (data.state.code != 1 || data.customer == null || data.wallet == null) {
                    emit(StatefulResponse.bad(
                        data,
                        data.state.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                    ))
                } else {
                    // Database work runs on the IO dispatcher. Success is emitted only after this
                    // block returns, so observers never see success before the cache is written.
                    withContext(Dispatchers.IO) {
                        // In the begin/setTransactionSuccessful/end pattern, reaching
                        // endTransaction without the success mark rolls everything back. The
                        // exception then falls through to the outer catch, which emits error code
                        // 0.
                        db.beginTransaction()
                        val dao = db.customerDao()
                        try {
                            //delete all before add
                            dao.deleteCustomers()
                            dao.deleteWallets()
                            //add
                            dao.insert(data.customer!!)
                            dao.insert(data.wallet!!)

                            //topics
                            val old = dao.topics()
                            // If the server sends no topic list, topics is null and the loop below
                            // removes every stored topic.
                            val topics = data.topics?.map { Topic(it) }
                            topics?.let {
                                for (t in topics) {
                                    // Matching uses Topic equality. For example, with stored {a,
                                    // b} and server {b, c}, c is subscribed and inserted, a is
                                    // unsubscribed and deleted, and b is left untouched.
                                    if (!old.contains(t)) {
                                        t.subscribe()
                                        dao.insert(t)
                                    }
                                }
                            }
                            for (o in old) {
                                if (topics == null || !topics.contains(o)) {
                                    o.unSubscribe()
                                    dao.delete(o)
                                }
                            }
                            db.setTransactionSuccessful()
                        } finally {
                            db.endTransaction()
                        }
                    }
                    //success
                    emit(StatefulResponse.success(data))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(
                StatefulResponse.error(
                    null,
                    "فشل التحميل, تحقق من الاتصال بشبكة الانترنت",
                    0
                )
            )
        }
    }

    /**
     * Gives the same outcomes as login but authenticates with a token. Customer and wallet are
     * inserted without clearing existing rows first, so whether old rows are replaced depends on
     * how the DAO handles insert conflicts.
     */
    suspend fun reLogin(token: String) = liveData<StatefulResponse<LoginResponse>> {
        emit(StatefulResponse.loading(null))
        try {
            val response = remoteSource.reLogin(token)
            //no data
            if (!response.isSuccessful || response.body() == null || response.code() != 200) {
                emit(StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت", response.code()))
            } else {
                val data = response.body()!!
                //failed
                if (data.state.code != 1 || data.customer == null || data.wallet == null) {
                    emit(StatefulResponse.bad(
                        data,
                        data.state.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                    ))
                } else {
                    withContext(Dispatchers.IO) {
                        db.beginTransaction()
                        val dao = db.customerDao()
                        try {
                            dao.insert(data.customer!!)
                            dao.insert(data.wallet!!)

                            //topics
                            val old = dao.topics()
                            val topics = data.topics?.map { Topic(it) }
                            topics?.let {
                                for (t in topics) {
                                    if (!old.contains(t)) {
                                        t.subscribe()
                                        dao.insert(t)
                                    }
                                }
                            }
                            for (o in old) {
                                if (topics == null || !topics.contains(o)) {
                                    o.unSubscribe()
                                    dao.delete(o)
                                }
                            }
                            db.setTransactionSuccessful()
                        } finally {
                            db.endTransaction()
                        }
                    }
                    //success
                    emit(StatefulResponse.success(data))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(
                StatefulResponse.error(
                    null,
                    "فشل التحميل, تحقق من الاتصال بشبكة الانترنت",
                    0
                )
            )
        }
    }

    /**
     * Emits loading, then whatever remote builds from the logout call. No local customer, wallet
     * or topic data is cleared here.
     */
    suspend fun logout(token: String) = liveData<StatefulResponse<APIResponse>> {
        emit(StatefulResponse.loading(null))
        emit(
            remote {
                remoteSource.logout(token)
            }
        )
    }

    /**
     * Unlike the other calls, this returns no LiveData. The value produced by remote is discarded,
     * so the caller gets no result from the push-token upload.
     */
    suspend fun fcmToken(token: String, fcmToken: String) {
        remote {
            remoteSource.fcmToken(token, fcmToken)
        }
    }

}
