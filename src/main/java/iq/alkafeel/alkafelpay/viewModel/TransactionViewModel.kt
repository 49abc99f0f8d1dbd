/*
 * Fetches one transaction, chosen by the token and id set through init, and republishes successful
 * results. getTransaction returns the repo's source so callers see every state.
 * transactionLiveData receives only SUCCESS responses, wrapped again as a new success. init must
 * run first because token is lateinit.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.repo.TransactionsRepo
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.SingleResponse
import iq.alkafeel.alkafelpay.response.StatefulResponse

class TransactionViewModel(
    private val repo: TransactionsRepo
) : ViewModel() {

    lateinit var token: String

    /**
     * Stays 0 until init sets it; getTransaction sends whatever value is current.
     */
    var id = 0L


    fun init(token: String, id: Long) {
        this.token = token
        this.id = id
    }


    val transactionLiveData =
        MediatorLiveData<StatefulResponse<SingleResponse<Transaction>>>()

    fun getTransaction(): LiveData<StatefulResponse<SingleResponse<Transaction>>> {

        val src = repo.getTransaction(token, id)

        transactionLiveData.addSource(
            src,
            object : Observer<StatefulResponse<SingleResponse<Transaction>>> {
                override fun onChanged(response: StatefulResponse<SingleResponse<Transaction>>) {
                    // Only SUCCESS is handled; other states leave transactionLiveData unchanged.
                    // data must be non-null here, or the !! throws.
                    when (response.state) {
                        RequestState.SUCCESS -> {
                            transactionLiveData.value =
                                StatefulResponse.success(response.data!!)
                        }
                    }
                }
            })

        return src
    }

}
