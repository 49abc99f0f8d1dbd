/*
 * Runs money-transfer requests through RemoteSource and reports each outcome to the screen as a
 * StatefulResponse inside LiveData. Call init first, because both transfer methods read the
 * lateinit token. Each call makes its own LiveData and launches a coroutine in viewModelScope.
 * That coroutine waits two seconds, calls the matching remote method and sets one success, bad or
 * error value.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.response.TransferResponse
import iq.alkafeel.alkafelpay.source.RemoteSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TransferViewModel(private val remoteSource: RemoteSource) : ViewModel() {

    /**
     * If a transfer runs before init, reading this field throws inside the try block, and the
     * catch turns that into an error value.
     */
    lateinit var token: String

    fun init(token: String) {
        this.token = token
    }

    fun transfer1(
        number: String,
        amount: String,
        walletId: Long,
        pin: String
    ): LiveData<StatefulResponse<TransferResponse>> {
        // A new LiveData for every call, so observers see only this request's result; it holds no
        // value until the coroutine sets one.
        val data = MutableLiveData<StatefulResponse<TransferResponse>>()
        viewModelScope.launch {
            delay(2000)
            try {
                val response = remoteSource.transfer1(token, number, amount, walletId, pin)
                // The null check makes the !! below safe. State code 1 means success. Any other
                // code gives bad, with the body and the server message, or the fixed text if the
                // message is null.
                if (response.isSuccessful && response.body() != null) {
                    val rb = response.body()!!
                    if (rb.state.code == 1) {
                        data.value = StatefulResponse.success(rb)
                    } else {
                        data.value =
                            StatefulResponse.bad(
                                rb,
                                rb.state.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                            )
                    }
                } else {
                    // A failed HTTP status or an empty body gives error with no data.
                    data.value =
                        StatefulResponse.error(
                            null,
                            "فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                        )
                }
            } catch (e: Exception) {
                data.value = StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
            }
        }
        return data
    }

    fun transfer2(
        number: String,
        amount: String,
        walletId: Long,
        description: String,
        pin: String
    ): LiveData<StatefulResponse<TransferResponse>> {
        val data = MutableLiveData<StatefulResponse<TransferResponse>>()
        viewModelScope.launch {
            try {
                // Here the delay sits inside the try, so a cancellation during the wait also
                // reaches the rethrow below.
                delay(2000)
                val response = remoteSource.transfer2(token, number, amount, walletId, description, pin)
                if (response.isSuccessful && response.body() != null) {
                    val rb = response.body()!!
                    if (rb.state.code == 1) {
                        data.value = StatefulResponse.success(rb)
                    } else {
                        data.value =
                            StatefulResponse.bad(
                                rb,
                                rb.state.message ?: "فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                            )
                    }
                } else {
                    data.value =
                        StatefulResponse.error(
                            null,
                            "فشل التحميل, تحقق من الاتصال بشبكة الانترنت"
                        )
                }
            } catch (e: Exception) {
                // A cancellation, for example when the ViewModel is cleared, is rethrown so the
                // coroutine ends instead of setting an error value.
                if (e is CancellationException) throw e
                data.value = StatefulResponse.error(null, "فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
            }
        }
        return data
    }
}
