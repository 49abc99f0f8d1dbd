/*
 * Lists card categories with paging and refresh, and forwards a tapped category's id to the
 * hosting interaction listener. The customer token must be passed to CardCatsViewModel.init before
 * load() runs, and category data reaches the list through catsLiveData.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.os.Bundle
import android.view.View
import com.jude.easyrecyclerview.common.RecyclerAdapter
import iq.alkafeel.alkafelpay.adapters.CardCategoryAdapter
import iq.alkafeel.alkafelpay.model.CardCategory
import iq.alkafeel.alkafelpay.viewModel.CardCatsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardCategoriesFragment
    : ListFragment<CardCategory>() {

    val viewModel by viewModel<CardCatsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a customer token the method returns early, so no adapter, load or click handling
        // is set up.
        viewModel.init(mainViewModel.customer?.token ?: return)
        adapter = CardCategoryAdapter(requireContext())
        recyclerView.adapter = adapter
        setRecyclerViewDividerSpace()
        appBar.setTitle("مراكز البيع")
        load()
        itemClickListener = RecyclerAdapter.OnItemClickListener {
            // Positions at or past adapter.count are ignored, so with 5 items a tap reported at
            // position 5 does nothing.
            if (it < adapter.count)
                // If no interaction listener is attached, the click is dropped.
                fragmentsInteractionListener?.onCardCategoryClicked(adapter.getItem(it).id)
        }
    }

    override fun load() {
        viewModel.catsLiveData.observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel.load()
            .observe(viewLifecycleOwner, loadObserver)
    }

    override fun onLoadMoreShow() {
        // Skips another page request while one is still loading.
        if(viewModel.loading) return
        viewModel.load()
            .observe(viewLifecycleOwner, loadMoreObserver)
    }

    override fun refresh() {
        viewModel.refresh()
            .observe(viewLifecycleOwner, loadObserver)
    }
}
