/*
 * Pages through notifications by id: each load asks the repo for items after lastId and, on
 * success, appends them to the list already on notificationsLiveData, while refresh restarts from
 * lastId 0 so the next success replaces it. init must set the token before any load.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import iq.alkafeel.alkafelpay.model.Notification
import iq.alkafeel.alkafelpay.repo.NotificationsRepo
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class NotificationsViewModel(
    private val repo: NotificationsRepo
) : ViewModel() {

    val notificationsLiveData = MediatorLiveData<StatefulResponse<ListResponse<Notification>>>()

    var loading = false

    var lastId : Long = 0L

    lateinit var token: String

    fun init(token: String) {
        this.token = token
    }

    fun load(fetchDB: Boolean = true) : LiveData<StatefulResponse<ListResponse<Notification>>> {
        loading = true
        val response = repo.getNotifications(token, lastId, fetchDB)
        notificationsLiveData.addSource(response) {
            if (it.state == RequestState.SUCCESS) {
                // Throws if a successful response carries null data or items.
                val items = it.data!!.items!!

                // When paging past the first page, new items are appended to the current list
                val oldList = if (lastId > 0) {
                    notificationsLiveData.value?.data?.items
                } else {
                    null
                }

                // Taken after oldList so the check above still sees the lastId the request was
                // sent with; an empty page keeps lastId unchanged.
                if (items.isNotEmpty())
                    lastId = items.last().id

                val list = ListResponse<Notification>()
                // Example: a first page with ids 10, 9, 8 gives the list 10, 9, 8 and lastId 8; a
                // next page with 7, 6 gives 10, 9, 8, 7, 6 and lastId 6.
                list.items = oldList?.plus(it.data?.items ?: emptyList()) ?: it.data?.items ?: emptyList()

                notificationsLiveData.value = StatefulResponse.success(list)
                loading = false
            }else if (it.state == RequestState.ERROR) {
                loading = false
            } else if (it.state == RequestState.BAD){
                loading = false
            } else if (it.state == RequestState.LOCAL) {
                // Cached items replace the published list without merging, and loading stays set.
                if (it.data?.items != null) {
                    val list = ListResponse<Notification>()
                    list.items = it.data?.items
                    notificationsLiveData.value = StatefulResponse.local(list)
                }
            }
        }

        return response
    }

    fun refresh() : LiveData<StatefulResponse<ListResponse<Notification>>> {
        lastId = 0L

        return load(false)
    }

}
