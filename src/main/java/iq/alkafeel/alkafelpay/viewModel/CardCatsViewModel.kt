/*
 * Loads card categories into catsLiveData. init stores the token that load needs. Each load adds
 * the repo's LiveData as a source. Success results replace the shown categories, and loading is
 * cleared on SUCCESS, ERROR or BAD. refresh is load with fetchDB false.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import iq.alkafeel.alkafelpay.model.CardCategory
import iq.alkafeel.alkafelpay.repo.CardsRepo
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class CardCatsViewModel(private val repo: CardsRepo): ViewModel(){
    lateinit var token:String
    /**
     * True from a load call until a SUCCESS, ERROR or BAD result arrives.
     */
    var loading = false
    val catsLiveData = MediatorLiveData<StatefulResponse<ListResponse<CardCategory>>>()

    fun init(token:String){
        this.token = token
    }

    fun load(fetchDB:Boolean = true):LiveData<StatefulResponse<ListResponse<CardCategory>>>{
        loading = true
        val src = repo.getCategories(
            token,
            fetchDB)

        catsLiveData.addSource(src) {
            // ERROR and BAD results leave the last categories in place.
            if (it.state == RequestState.SUCCESS) {
                catsLiveData.value =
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
        // Returns the repo's own LiveData, so callers can see every state, including ERROR and
        // BAD.
        return src
    }

    fun refresh():LiveData<StatefulResponse<ListResponse<CardCategory>>> {
        return load(false)
    }

}
