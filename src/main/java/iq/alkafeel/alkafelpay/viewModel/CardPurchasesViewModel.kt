/*
 * Fetches card purchases through CardsRepo and republishes successful results on
 * purchasesLiveData, with loading marking a request in flight. init must run before load or
 * refresh, since load reads the lateinit token; catId, fromDate and toDate are read at each load,
 * so set them first.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import iq.alkafeel.alkafelpay.model.CardPurchase
import iq.alkafeel.alkafelpay.repo.CardsRepo
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class CardPurchasesViewModel(
    private val repo: CardsRepo
) : ViewModel() {

    val purchasesLiveData = MediatorLiveData<StatefulResponse<ListResponse<CardPurchase>>>()

    var loading = false

    var catId: Long? = null

    var type: Int? = null

    var fromDate: Long? = null

    var toDate: Long? = null

    lateinit var token: String

    fun init(token: String) {
        this.token = token
    }

    fun load(fetchDB: Boolean = true) : LiveData<StatefulResponse<ListResponse<CardPurchase>>> {
        loading = true
        val response = repo.getPurchases(
            token, catId, fromDate, toDate, fetchDB
        )
        // Results reach purchasesLiveData only while it has an active observer; any state other
        // than the three below leaves loading set to true.
        purchasesLiveData.addSource(response) {
            if (it.state == RequestState.SUCCESS) {
                val list = it.data


                purchasesLiveData.value = StatefulResponse.success(list)
                loading = false
            }else if (it.state == RequestState.ERROR) {
                loading = false
            } else if (it.state == RequestState.BAD){
                loading = false
            }
        }

        return response
    }

    fun refresh(fetchDB: Boolean = true) : LiveData<StatefulResponse<ListResponse<CardPurchase>>> = load(fetchDB)

}
