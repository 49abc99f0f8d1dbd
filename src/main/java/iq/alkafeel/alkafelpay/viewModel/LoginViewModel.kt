/*
 * Starts a login request on viewModelScope and forwards every response the repo emits, unchanged,
 * to a fresh LiveData per call.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import iq.alkafeel.alkafelpay.repo.LoginRepo
import iq.alkafeel.alkafelpay.response.LoginResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse

import kotlinx.coroutines.launch

class LoginViewModel(
    private val loginRepo: LoginRepo
) : ViewModel() {

    fun login(username: String, password: String): LiveData<StatefulResponse<LoginResponse>> {
        val data = MediatorLiveData<StatefulResponse<LoginResponse>>()
        viewModelScope.launch {
            val response = loginRepo.login(username, password)
            // The returned LiveData gets values only once it is observed, and the coroutine is
            // cancelled if the ViewModel is cleared first.
            data.addSource(response) {
                data.value = it
            }
        }
        return data
    }

}
