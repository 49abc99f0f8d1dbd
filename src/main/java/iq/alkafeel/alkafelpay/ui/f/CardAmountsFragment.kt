/*
 * Shows the amounts of one card category as a paged list and lets the user buy a card or directly
 * charge an entered value for a chosen amount. A "catId" stored by instance() is read back in
 * onViewCreated and passed with the customer token to CardAmountsViewModel.init before any load.
 * Loading, paging and refreshing each observe a LiveData from the view model with one of the
 * observers inherited from ListFragment. The buy and charge flows reuse one SweetAlertDialog,
 * switching it to progress and then to success or error as the request's state changes.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import iq.alkafeel.alkafelpay.adapters.CardAmountAdapter
import iq.alkafeel.alkafelpay.model.CardAmount
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.viewModel.CardAmountsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Create instances with instance(), which puts "catId" into the arguments. The constructor stays
 * public, because the fragment manager calls it when it restores the fragment.
 */
class CardAmountsFragment
    : ListFragment<CardAmount>() {

    companion object {

        fun instance(catId: Long): CardAmountsFragment {
            val bundle = Bundle().apply {
                // The key "catId" must match the one read in onViewCreated, or the fragment falls
                // back to category 0.
                putLong("catId", catId)
            }
            return CardAmountsFragment().apply {
                arguments = bundle
            }
        }
    }

    val viewModel by viewModel<CardAmountsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "catId" argument yields 0 rather than failing.
        val catId = requireArguments().getLong("catId", 0)
        // With no customer or no token the method returns here, so the adapter is never set and
        // nothing is loaded.
        viewModel.init(mainViewModel.customer?.token ?: return, catId)
        adapter = CardAmountAdapter(requireContext(),this)
        recyclerView.adapter = adapter
        setRecyclerViewDividerSpace()
        appBar.setTitle("مراكز البيع")
        load()
    }

    override fun load() {
        // The list data arrives through amountsLiveData and loadSuccessObserver, while the
        // LiveData returned by load() is observed separately with loadObserver.
        viewModel.amountsLiveData.observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel.load()
            .observe(viewLifecycleOwner, loadObserver)
    }

    override fun onLoadMoreShow() {
        // Skips a new page request while the view model reports one in progress, so scrolling to
        // the footer twice starts only one load.
        if(viewModel.loading) return
        viewModel.load()
            .observe(viewLifecycleOwner, loadMoreObserver)
    }

    override fun refresh() {
        // Only the returned LiveData is observed here; amountsLiveData was already registered in
        // load().
        viewModel.refresh()
            .observe(viewLifecycleOwner, loadObserver)
    }

    fun buyCard(amount: CardAmount) {
        activity?.let {
            Dialogs.confirm(it, "شراء بطاقة",
                "هل تريد شراء البطاقة ${amount.title}؟", object : Dialogs.ConfirmDialogListener {
                    override fun onYes(dialog: SweetAlertDialog): Boolean {
                        dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                        // This observer is bound to the fragment's lifecycle, not its view's, and
                        // it only changes the dialog already shown.
                        viewModel.buyCard(amount.id).observe(this@CardAmountsFragment,
                            Observer { response ->
                                when (response.state) {
                                    RequestState.SUCCESS -> {
                                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                                        dialog.setTitle("تمت العملية")
                                        // On SUCCESS the response must carry data, since the `!!`
                                        // throws otherwise; its number becomes the dialog's
                                        // content text.
                                        dialog.contentText = response.data!!.number
                                    }
                                    RequestState.BAD, RequestState.ERROR -> {
                                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                                        dialog.setTitle("فشلت العملية")
                                        dialog.contentText = response.message
                                    }
                                    else -> Unit
                                }
                            })
                        return false
                    }

                    override fun onNo(dialog: SweetAlertDialog) = true
                })
                .show()
        }
    }

    fun directCharge(amount: CardAmount) {
        activity?.let {
            // The text the user enters in the dialog is sent as the second argument of
            // viewModel.directCharge.
            Dialogs.directCharge(it, "تعبئة مباشرة - "+amount.title,object : Dialogs.EditTextDialogListener {
                override fun ok(sDialog: SweetAlertDialog, text: String) {
                    sDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                    viewModel.directCharge(amount.id,text).observe(this@CardAmountsFragment,
                        Observer { response ->
                            when (response.state) {
                                RequestState.SUCCESS -> {
                                    // Unlike buyCard, success here sets no content text, only the
                                    // type and title.
                                    sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                                    sDialog.setTitle("تمت العملية")
                                }
                                RequestState.BAD, RequestState.ERROR -> {
                                    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                                    sDialog.setTitle("فشلت العملية")
                                    sDialog.contentText = response.message
                                }
                                else -> Unit
                            }
                        })
                }
            })
        }?.show()
    }
}
