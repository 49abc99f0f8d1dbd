/*
 * Loads sub-accounts page by page into one growing list, and passes add, delete, suspend and
 * single-item lookups through to SubAccountsRepo. Call init first, because token is lateinit and
 * any call that reads it before then throws. load asks the repo for the page after lastId, returns
 * that source to the caller, and also attaches it to subAccountsLiveData. The observer on that
 * source merges each successful page and moves lastId forward. refresh resets the cursor so the
 * next successful page replaces the list instead of adding to it.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import iq.alkafeel.alkafelpay.model.SubAccount
import iq.alkafeel.alkafelpay.repo.SubAccountsRepo
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class SubAccountsViewModel(
    private val repo: SubAccountsRepo
) : ViewModel() {

    lateinit var token: String

    /**
     * Paging cursor: 0 means start from the first page; after a non-empty page it holds that
     * page's last id, which is sent to the repo to get the next page.
     */
    var lastId = 0L

    /**
     * Set to true at the start of load; only SUCCESS, ERROR or BAD from the source set it back to
     * false.
     */
    var loading = false

    fun init(token: String) {
        this.token = token
    }

    /**
     * Holds only successful, merged results; error states reach callers only through the source
     * that load returns.
     */
    val subAccountsLiveData =
        MediatorLiveData<StatefulResponse<ListResponse<SubAccount>>>()

    fun load(fetchDB: Boolean = true): LiveData<StatefulResponse<ListResponse<SubAccount>>> {
        loading = true

        val src = repo.getSubAccounts(token, lastId,fetchDB)

        subAccountsLiveData.addSource(
            src,
            object : Observer<StatefulResponse<ListResponse<SubAccount>>> {
                override fun onChanged(response: StatefulResponse<ListResponse<SubAccount>>) {
                    when (response.state) {
                        RequestState.SUCCESS -> {
                            // On SUCCESS both data and items must be non-null, or the !! throws.
                            val list = response.data!!.items!!
                            // When paging, the new page is appended to the items already loaded
                            val oldList = if (lastId > 0) subAccountsLiveData.value?.data?.items else null
                            // lastId still holds the value this request used, so a first load
                            // (lastId 0) replaces the list. If its last item has id 20, lastId
                            // becomes 20 and the next load appends the page after 20. An empty
                            // page leaves the cursor unchanged.
                            if (list.isNotEmpty())
                                lastId = list.last().id
                            val newList = ListResponse<SubAccount>().apply {
                                items = (if (oldList != null)
                                    oldList + (response.data!!.items ?: emptyList())
                                else response.data!!.items) ?: emptyList()
                            }

                            subAccountsLiveData.value =
                                StatefulResponse.success(newList)

                            loading = false

                        }
                        RequestState.ERROR -> {

                            loading = false

                        }
                        RequestState.BAD -> {

                            loading = false

                        }
                    }
                }
            })

        return src
    }

    /**
     * Setting lastId to 0 before load makes the success branch drop the old list rather than add
     * to it; fetchDB is passed to the repo as false.
     */
    fun refresh(): LiveData<StatefulResponse<ListResponse<SubAccount>>> {
        lastId = 0
        return load(false)
    }


    fun getSubAccount(id: Long): LiveData<SubAccount?> = repo.getSubAccount(id)


    fun addSubAccount(
        subId: Long,
        name: String,
        username: String,
        password: String?,
        phone: String,
        notifications: Int,
        reports: Int,
        exLimitType: Int = 0,
        exLimitAmount: Long = 0
    ) = repo.addSubAccount(
        token,
        subId,
    name,
    username,
    password,
    phone,
    notifications,
    reports,
    exLimitType,
    exLimitAmount
    )

    /**
     * Passes the call to the repo with the stored token and does not change subAccountsLiveData.
     */
    fun deleteSubAccount(id: Long) = repo.deleteSubAccount(token, id)
    fun suspendSubAccount(id: Long, suspend: Boolean) = repo.suspendSubAccount(token, id, suspend)
}
