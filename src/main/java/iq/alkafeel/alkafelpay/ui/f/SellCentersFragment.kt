/*
 * Lists sell centers using the same pattern as the notifications screen. A token-initialised view
 * model fetches pages, and the list base class's observers render the data, the loading state and
 * any extra pages.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.os.Bundle
import android.view.View
import iq.alkafeel.alkafelpay.adapters.SellCentersAdapter
import iq.alkafeel.alkafelpay.model.SellCenter
import iq.alkafeel.alkafelpay.viewModel.SellCentersViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SellCentersFragment: ListFragment<SellCenter>() {

    val viewModel: SellCentersViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = SellCentersAdapter( context!! )
        recyclerView.adapter = adapter

        // Needs a non-null customer. The token must be set before the load call below starts any
        // request.
        viewModel.init(mainViewModel.customer!!.token)
        setRecyclerViewDividerSpace()

        appBar.setTitle("مراكز البيع")
        load()
    }

    override fun load() {
        viewModel.sellCentersLiveData
            .observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel.load()
            .observe(viewLifecycleOwner, loadObserver)
    }

    override fun onLoadMoreShow() {
        // While a fetch is running, reaching the list end is ignored, which keeps the same page
        // from being requested twice.
        if (viewModel.loading) return
        viewModel.load()
            .observe(viewLifecycleOwner, loadMoreObserver)
    }

    /**
     * Reuses the first-load observer, so a refresh is handled as a fresh load.
     */
    override fun refresh() {
        viewModel.refresh()
            .observe(viewLifecycleOwner, loadObserver)
    }


}
