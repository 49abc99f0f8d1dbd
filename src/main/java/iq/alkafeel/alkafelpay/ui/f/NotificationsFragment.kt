/*
 * Lists the customer's notifications in the shared list screen and fetches pages through a view
 * model set up with the customer's token. Observers from the list base class turn each request's
 * data and status into list updates.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.os.Bundle
import android.view.View
import iq.alkafeel.alkafelpay.adapters.NotificationsAdapter
import iq.alkafeel.alkafelpay.model.Notification
import iq.alkafeel.alkafelpay.viewModel.NotificationsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationsFragment: ListFragment<Notification>() {

    val viewModel: NotificationsViewModel by viewModel()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = NotificationsAdapter(context!!)
        recyclerView.adapter = adapter

        // Throws if no customer is loaded. The token is passed before load runs, so the view model
        // has it when the first request starts.
        viewModel.init(mainViewModel.customer!!.token)
        setRecyclerViewDividerSpace()

        appBar.setTitle("التبليغات")
        load()
    }

    override fun load() {

        viewModel.notificationsLiveData
            .observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel.load()
            .observe(viewLifecycleOwner, loadObserver)
    }

    override fun onLoadMoreShow() {
        // Ignores the load-more trigger while a request is running, so repeated scroll events
        // don't start duplicate page fetches.
        if (viewModel.loading) return
        viewModel.load()
            .observe(viewLifecycleOwner, loadMoreObserver)
    }

    /**
     * Refresh status goes to the same observer as the first load, not the load-more one.
     */
    override fun refresh() {
        viewModel.refresh()
            .observe(viewLifecycleOwner, loadObserver)
    }

}
