/*
 * Loads the card amounts of one category and passes purchase actions to the repository. init sets
 * token and catId, which every later call uses. load copies successful results into
 * amountsLiveData and clears loading on SUCCESS, ERROR or BAD. directCharge and buyCard return the
 * repo's LiveData directly and touch neither amountsLiveData nor loading.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import iq.alkafeel.alkafelpay.model.CardAmount
import iq.alkafeel.alkafelpay.repo.CardsRepo
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.BuyCardResponse
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class CardAmountsViewModel(private val repo: CardsRepo): ViewModel(){
    lateinit var token:String
    /**
     * Stays 0 until init supplies the category.
     */
    var catId:Long = 0L
    var loading = false
    val amountsLiveData = MediatorLiveData<StatefulResponse<ListResponse<CardAmount>>>()

    fun init(token:String,catId:Long){
        this.token = token
        this.catId = catId
    }

    fun load(fetchDB:Boolean = true):LiveData<StatefulResponse<ListResponse<CardAmount>>>{
        loading = true
        val src = repo.getAmounts(
            token,
            catId,
            fetchDB)

        amountsLiveData.addSource(src) {
            // Only a success replaces the shown amounts; ERROR and BAD keep the previous value.
            if (it.state == RequestState.SUCCESS) {
                amountsLiveData.value =
                    StatefulResponse.success(
                        it.data
                    )
                loading = false
            }else if (it.state == RequestState.ERROR) {
                loading = false
            }
            else if (it.state == RequestState.BAD) {
                loading = false
            }
        }
        return src
    }

    fun refresh():LiveData<StatefulResponse<ListResponse<CardAmount>>> {
        // Reuses the same token and catId and only sets fetchDB to false.
        return load(false)
    }

    /**
     * Charges the chosen amount of the current category to phoneNumber; init must have run first.
     */
    fun directCharge(amountId: Long, phoneNumber: String): LiveData<StatefulResponse<APIResponse>>{
        return repo.directCharge(token,catId,amountId,phoneNumber)
    }
    fun buyCard(amountId: Long): LiveData<StatefulResponse<BuyCardResponse>>{
        return repo.buyCard(token,catId,amountId)
    }


}
