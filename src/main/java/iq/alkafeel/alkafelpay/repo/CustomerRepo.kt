/*
 * Wraps local customer storage and remote account calls. Reads and deletes go straight to the DAO
 * taken from db. Account changes return LiveData that first emits a loading state and then the
 * result of the remote wrapper inherited from Repo. changeLocalPIN reads the stored customer
 * before updating its PIN.
 */
package iq.alkafeel.alkafelpay.repo

import androidx.lifecycle.liveData
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.ChangePINResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.source.RemoteSource

class CustomerRepo(remoteSource: RemoteSource, private val db: DB): Repo(remoteSource) {

    /**
     * The DAO is fetched once, when the repo is built, and shared by every method.
     */
    private val dao = db.customerDao()

    //customer
    suspend fun customer() = dao.getCustomer()
    suspend fun wallet() = dao.getWallet()
    suspend fun topics() = dao.topics()

    suspend fun deleteCustomer() = dao.deleteCustomers()
    suspend fun deleteWallets() = dao.deleteWallets()
    suspend fun deleteTopics() = dao.deleteTopics()
    suspend fun suspendCustomer(token: String) = liveData<StatefulResponse<APIResponse>> {
        emit(StatefulResponse.loading(null))
        emit(remote { remoteSource.deactivate(token) })
    }

    suspend fun changePassword(token: String, password: String, pin: String, logout: Boolean) = liveData<StatefulResponse<APIResponse>> {
        emit(StatefulResponse.loading(null))
        // The logout flag is sent as 1 when true and 0 when false.
        emit(remote { remoteSource.changePassword(token, password, pin, if ( logout ) 1 else 0) } )
    }
    suspend fun changePIN(token: String, password: String, pin: String) = liveData<StatefulResponse<ChangePINResponse>> {
        emit(StatefulResponse.loading(null))
        emit(remote { remoteSource.changePin(token, password, pin) } )
    }

    suspend fun changeLocalPIN(pin: String) {
        // Returns without writing when no customer is stored.
        val id = customer()?.id ?: return
        dao.changePin(id, pin)
    }

}
