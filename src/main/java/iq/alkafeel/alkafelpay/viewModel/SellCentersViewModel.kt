/*
 * Pages through sell centers by id: each load requests items after lastId and on success appends
 * them to the current list on sellCentersLiveData, while refresh resets lastId to 0 so the next
 * success replaces the list. The token from init is required before any load.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import iq.alkafeel.alkafelpay.model.SellCenter
import iq.alkafeel.alkafelpay.repo.SellCentersRepo
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class SellCentersViewModel(
    private val repo: SellCentersRepo
) : ViewModel() {

    val sellCentersLiveData = MediatorLiveData<StatefulResponse<ListResponse<SellCenter>>>()

    var loading = false

    var lastId : Long = 0L

    lateinit var token: String

    fun init(token: String) {
        this.token = token
    }

    fun load(fetchDB: Boolean = true) : LiveData<StatefulResponse<ListResponse<SellCenter>>> {
        val response = repo.getSellCenters(token, lastId, fetchDB)
        loading = true
        // States other than the three handled below are ignored and leave loading set to true.
        sellCentersLiveData.addSource(response) {
            if (it.state == RequestState.SUCCESS) {
                // Throws if a successful response has null data or items.
                val items = it.data!!.items!!

                // When paging past the first page, new items are appended to the current list
                val oldList = if (lastId > 0) {
                    sellCentersLiveData.value?.data?.items
                } else {
                    null
                }

                // Runs after oldList is read, so the first-page check used the lastId the request
                // was sent with; an empty page leaves lastId as is.
                if (items.isNotEmpty())
                    lastId = items.last().id

                val list = ListResponse<SellCenter>()
                // For example, after a page with ids 5, 4 set lastId to 4, a following page with 3
                // yields 5, 4, 3.
                list.items = oldList?.plus(it.data?.items ?: emptyList()) ?: it.data?.items ?: emptyList()

                sellCentersLiveData.value = StatefulResponse.success(list)

                loading = false
            }else if (it.state == RequestState.ERROR) {
                loading = false
            } else if (it.state == RequestState.BAD){
                loading = false
            }
        }

        return response
    }

    fun refresh() : LiveData<StatefulResponse<ListResponse<SellCenter>>> {
        lastId = 0L

        return load(false)
    }

}
