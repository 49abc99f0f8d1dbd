/*
 * Holds paging and filter state for a benefits list and gathers repository results into one
 * LiveData. load asks the repo for the page after lastId using the current filters. Each SUCCESS
 * either starts the list or appends to it, then moves lastId forward. refresh resets paging and
 * loads with fetchDB false. init must run before load, because token is lateinit.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import iq.alkafeel.alkafelpay.model.Benefit
import iq.alkafeel.alkafelpay.repo.BenefitsRepo
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class BenefitsViewModel(private val repo: BenefitsRepo): ViewModel(){
    lateinit var token:String
    /**
     * Paging cursor: 0 means the first page; after each non-empty success it holds the boundId of
     * the last item received.
     */
    var lastId:Long = 0
    /**
     * Set when a load starts and cleared only by SUCCESS, ERROR or BAD; any other state leaves it
     * true.
     */
    var loading = false
    var type: Int? = null
    var fromDate: Long? = null
    var toDate: Long? = null

    val benefitsLiveData = MediatorLiveData<StatefulResponse<ListResponse<Benefit>>>()

    fun init(token:String){
        this.token = token
    }

    fun load(fetchDB:Boolean = true):LiveData<StatefulResponse<ListResponse<Benefit>>>{
        loading = true
        // Null filters are sent as 0.
        val src = repo.getBenefits(
            token,
            lastId,
            fromDate ?: 0,
            toDate ?: 0,
            type ?: 0,
            fetchDB)

        benefitsLiveData.addSource(src) {
            if (it.state == RequestState.SUCCESS) {
                // Pages after the first are appended to the items already loaded
                val lastList = if (lastId > 0) benefitsLiveData.value?.data?.items else null

                val items = it.data!!.items!!
                // An empty page leaves lastId unchanged.
                if (items.isNotEmpty()) lastId = items.last().boundId

                benefitsLiveData.value =
                    StatefulResponse.success(
                        ListResponse<Benefit>().apply {
                            this.items = lastList?.plus(it.data!!.items ?: emptyList()) ?: it.data!!.items ?: emptyList()
                        }
                    )
                loading = false
            }else if (it.state == RequestState.ERROR) {
                loading = false
            }
            else if (it.state == RequestState.BAD) {
                loading = false
            }
        }
        // Callers get the raw page, while benefitsLiveData holds the merged list.
        return src
    }

    fun refresh():LiveData<StatefulResponse<ListResponse<Benefit>>> {
        lastId = 0
        return load(false)
    }


}
