/*
 * Holds the signed-in customer and wallet as one shared LiveData of StatefulResponse. It is filled
 * from the local store when the ViewModel is created and refreshed from the server by reLogin.
 * Every account action (logout, deactivation, password and PIN change, FCM token upload) reads the
 * customer's token from that shared value, so none of them does anything until the local load has
 * posted a customer. Each action returns its own LiveData that mirrors the repository request and,
 * on success, may clear or update local data on the IO dispatcher.
 */
package iq.alkafeel.alkafelpay.viewModel

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.iid.FirebaseInstanceId
import iq.alkafeel.alkafelpay.PayApp
import iq.alkafeel.alkafelpay.model.Customer
import iq.alkafeel.alkafelpay.model.Wallet
import iq.alkafeel.alkafelpay.repo.CustomerRepo
import iq.alkafeel.alkafelpay.repo.LoginRepo
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.ChangePINResponse
import iq.alkafeel.alkafelpay.response.LoginResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.source.DB
import iq.alkafeel.alkafelpay.utils.CrashUtils
import iq.alkafeel.alkafelpay.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(private val payApp: PayApp,
                    private val loginRepo: LoginRepo,
                    private val customerRepo: CustomerRepo,
                    private val sharedPreferences: SharedPreferences,
                    private val db: DB
) : ViewModel() {

    /**
     * The single source of login state. It is a MediatorLiveData so reLogin can attach the
     * repository request as a source and map each emission into it.
     */
    private val loginDataLiveData = MediatorLiveData<StatefulResponse<LoginResponse>>()
    val login: LiveData<StatefulResponse<LoginResponse>>
    get() = loginDataLiveData
    /**
     * Derived on every read from the current login value, so it is null while loading or after an
     * error that carries no data.
     */
    val customer : Customer?
        get() = loginDataLiveData.value?.data?.customer
    val wallet : Wallet?
        get() = loginDataLiveData.value?.data?.wallet

    init {
        // Set synchronously so observers see loading before the IO coroutine finishes. The
        // coroutine below uses postValue because it runs off the main thread.
        loginDataLiveData.value = StatefulResponse.loading(null)
        viewModelScope.launch(Dispatchers.IO) {
            val customer = customerRepo.customer()
            val wallet = customerRepo.wallet()
            val loginResponse = LoginResponse()
            loginResponse.wallet = wallet
            loginResponse.customer = customer
            // Published as local state even when the customer or wallet is null, which makes a
            // later reLogin report the -1 error.
            loginDataLiveData.postValue(StatefulResponse.local(data = loginResponse))
        }
    }

    fun reLogin() : LiveData<StatefulResponse<LoginResponse>>{
        val loginData = MutableLiveData<StatefulResponse<LoginResponse>>()
        // When offline, both the returned LiveData and the shared state get an error. The shared
        // state keeps its previous data so screens can still show it.
        if (NetworkUtils.isConnected(payApp)) {
            loginData.value = StatefulResponse.loading(null)
             viewModelScope.launch {
                 val customer = loginDataLiveData.value?.data?.customer
                 val wallet = loginDataLiveData.value?.data?.wallet
                 // Error code -1 marks a missing local session, as distinct from a request
                 // failure.
                 if (customer == null || wallet==null ){
                     //user must login again
                     loginData.postValue(StatefulResponse.error(null, null,-1))
                     return@launch
                 }
                 val reLoginRequest =
                     loginRepo.reLogin(customer.token)
                // Each emission of the request updates the shared state and is also forwarded
                // unchanged to the caller's LiveData at the end of this block.
                loginDataLiveData.addSource(reLoginRequest) {
                    // Only a success that carries data replaces the session, using the server's
                    // customer, wallet and topics.
                    if (it.state == RequestState.SUCCESS && it.data != null) {
                        val loginResponse = LoginResponse()
                        loginResponse.customer = it.data!!.customer!!
                        loginResponse.wallet = it.data!!.wallet!!
                        loginResponse.topics = it.data!!.topics!!
                        loginDataLiveData.postValue(StatefulResponse.success(data = loginResponse))
                    } else {
                        // On failure the previously held data is kept and only the state and
                        // message change. When the response has no message, a fixed fallback
                        // string is used.
                        if (it.data != null) loginDataLiveData.postValue(StatefulResponse.error(data = loginDataLiveData.value?.data, message = it.message))
                        else {
                            loginDataLiveData.value = StatefulResponse.error(data = loginDataLiveData.value?.data, message = it.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                        }
                    }
                    loginData.postValue(it)
                }
            }
        } else {
            loginData.value = StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
            loginDataLiveData.value = StatefulResponse.error(data = loginDataLiveData.value?.data, message = "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
        }
        return loginData
    }

    fun logout(resetDB: Boolean = true): LiveData<StatefulResponse<APIResponse>>{
        val responseData = MediatorLiveData<StatefulResponse<APIResponse>>()
        viewModelScope.launch {
            // With no session this returns without emitting, so the returned LiveData never gets a
            // value.
            val loginResponse = loginDataLiveData.value ?: return@launch
            val customer = loginResponse.data?.customer ?: return@launch

            val logoutRequest  =loginRepo.logout(customer.token)
            // The response is forwarded right away, while the local reset runs in a separate
            // coroutine after a success. Observers may therefore see success before the data is
            // wiped.
            responseData.addSource(logoutRequest){
                if (it?.state == RequestState.SUCCESS){
                    viewModelScope.launch  {
                        withContext(Dispatchers.IO){
                            // Passing resetDB as false ends the session on the server but keeps
                            // all local data.
                            if (resetDB) resetDB()
                        }
                    }
                }
                responseData.value = it
            }
        }
        return responseData
    }
    /**
     * Suspends and deletes from the database, so callers run it on Dispatchers.IO as logout does.
     * Topics are unsubscribed before their rows are deleted, because the list to unsubscribe is
     * read from those rows.
     */
    suspend fun resetDB(){
        //delete user and other DATA
        customerRepo.deleteCustomer()
        customerRepo.deleteWallets()
        customerRepo.topics().forEach { it.unSubscribe() }
        customerRepo.deleteTopics()
        val dao = db.dataDao()
        dao.deleteSubAccounts()
        dao.deleteBenefits()
        dao.deleteTransaction()
        dao.deleteSellCenters()
        dao.deleteNotifications()
        removeNotifications()

    }

    /**
     * Cancels every notification this app has posted, not only those matching deleted rows.
     */
    private fun removeNotifications(){
        val notificationManager = payApp.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()

    }

    /**
     * On server success, only the customer and wallets are removed locally. Topics, the other
     * tables and notifications stay, unlike in resetDB.
     */
    fun deactivateCustomer() : LiveData<StatefulResponse<APIResponse>>{
        val responseData = MediatorLiveData<StatefulResponse<APIResponse>>()
        viewModelScope.launch {
           val loginResponse = loginDataLiveData.value ?: return@launch
            val customer = loginResponse.data?.customer ?: return@launch

            val logoutRequest  =customerRepo.suspendCustomer(customer.token)
            responseData.addSource(logoutRequest){
                if (it?.state == RequestState.SUCCESS){
                    viewModelScope.launch  {
                        withContext(Dispatchers.IO){
                            customerRepo.deleteCustomer()
                            customerRepo.deleteWallets()
                        }
                    }
                }
                responseData.value = it
            }
        }
        return responseData
    }

    /**
     * The logout flag is passed through to the repository. Locally, the result is only forwarded
     * to the caller.
     */
    fun changePassword(password: String, pin: String, logout:Boolean): LiveData<StatefulResponse<APIResponse>>{
        val responseData = MediatorLiveData<StatefulResponse<APIResponse>>()
        viewModelScope.launch {
            val loginResponse = loginDataLiveData.value ?: return@launch
            val customer = loginResponse.data?.customer ?: return@launch

            val changeResponse  =customerRepo.changePassword(customer.token, password,pin,logout)
            responseData.addSource(changeResponse){
                if (it?.state == RequestState.SUCCESS){

                    viewModelScope.launch  {
                        withContext(Dispatchers.IO){
                        }
                    }
                }
                responseData.value = it
            }
        }
        return responseData
    }
    fun changePIN(password: String, pin: String): LiveData<StatefulResponse<ChangePINResponse>>{
        val responseData = MediatorLiveData<StatefulResponse<ChangePINResponse>>()
        viewModelScope.launch {
            val loginResponse = loginDataLiveData.value ?: return@launch
            val customer = loginResponse.data?.customer ?: return@launch

            val changeResponse  =customerRepo.changePIN(customer.token, password, pin)
            responseData.addSource(changeResponse){
                if (it?.state == RequestState.SUCCESS){
                    viewModelScope.launch  {
                        withContext(Dispatchers.IO){
                            // The new PIN comes from the response. If the response has none, the
                            // stored PIN stays unchanged.
                            val newPin = it.data?.pin ?: return@withContext
                            customerRepo.changeLocalPIN(newPin)
                        }
                    }
                }
                responseData.value = it
            }
        }
        return responseData
    }

    /**
     * Re-emits the held data as success so observers refresh. With no data, it reports a crash
     * that includes the stored "iid" preference and sets an error with no data.
     */
    fun emitCurrentLogin(){
        if(loginDataLiveData.value?.data != null) loginDataLiveData.value = StatefulResponse.success(loginDataLiveData.value!!.data!!)
        else {
            val iid = sharedPreferences.getString("iid", "")
            CrashUtils.logCrash(Exception(" loginResponse is null- iid: $iid"))
            loginDataLiveData.value = StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
        }
    }

    fun sendFcmToken() {
       // Does nothing without a session. The customer is captured now, so the token is sent for
       // whoever was signed in when the call started.
       val customer = loginDataLiveData.value?.data?.customer ?: return
        val fcm = FirebaseInstanceId.getInstance()
        fcm.instanceId.addOnSuccessListener {
            // The upload runs on IO once Firebase returns the instance token, and its result is
            // not observed.
            viewModelScope.launch (Dispatchers.IO) { loginRepo.fcmToken(customer.token, it.token) }
        }
    }
}
