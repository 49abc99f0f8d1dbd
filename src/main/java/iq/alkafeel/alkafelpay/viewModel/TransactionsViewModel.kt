/*
 * Loads transactions page by page, optionally filtered by a date range and a type, into one
 * growing list. init sets the lateinit token, which load needs. The filters are plain mutable
 * fields read on each load, and changing them does not clear the list already loaded. load returns
 * the repo source and also merges successful pages into transactionsLiveData, moving lastId
 * forward. refresh resets the cursor so the next successful page replaces the list.
 */
package iq.alkafeel.alkafelpay.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.repo.TransactionsRepo
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse

class TransactionsViewModel(
    private val repo: TransactionsRepo
) : ViewModel() {

    lateinit var token: String

    /**
     * Paging cursor: 0 starts from the first page; after a non-empty page it holds that page's
     * last boundId, not its id.
     */
    var lastId = 0L

    /**
     * A null filter is sent to the repo as 0; the same applies to type.
     */
    var fromDate: Long? = null
    var toDate: Long? = null

    var type: Int? = null

    /**
     * Set by load and cleared only by SUCCESS, ERROR or BAD.
     */
    var loading = false

    fun init(token: String) {
        this.token = token
    }

    val transactionsLiveData =
        MediatorLiveData<StatefulResponse<ListResponse<Transaction>>>()

    fun load(fetchDB: Boolean = true): LiveData<StatefulResponse<ListResponse<Transaction>>> {
        loading = true

        val src = repo.getTransactions(
            token, lastId,
            fromDate ?: 0L,
            toDate ?: 0L, type ?: 0,
            fetchDB
        )

        transactionsLiveData.addSource(
            src,
            object : Observer<StatefulResponse<ListResponse<Transaction>>> {
                override fun onChanged(response: StatefulResponse<ListResponse<Transaction>>) {
                    when (response.state) {
                        RequestState.SUCCESS -> {
                            // oldList is chosen using the lastId this request was made with. A
                            // first call with 0 replaces the list. If its last item has boundId
                            // 57, the next call asks for the page after 57 and appends it. On
                            // SUCCESS, data and items must be non-null, or the !! throws.
                            val list = response.data!!.items!!
                            // When paging, the new page is appended to the items already loaded
                            val oldList = if (lastId > 0) transactionsLiveData.value?.data?.items  else null
                            if(list.isNotEmpty())
                                lastId = list.last().boundId
                            val newList = ListResponse<Transaction>().apply {
                                items = (if(oldList != null)
                                            oldList+(response.data!!.items ?: emptyList())
                                        else response.data!!.items) ?: emptyList()
                            }

                            transactionsLiveData.value =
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
     * Setting lastId to 0 makes the next successful page replace the list; fetchDB is passed as
     * false, and the filters stay as they were.
     */
    fun refresh(): LiveData<StatefulResponse<ListResponse<Transaction>>> {
        lastId = 0L
        return load(false)
    }


}
