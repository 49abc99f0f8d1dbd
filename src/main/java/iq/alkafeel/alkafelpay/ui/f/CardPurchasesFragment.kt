/*
 * Shows the customer's card purchases as a paged list with a filter. onViewCreated attaches a
 * PurchasesAdapter, hands the customer token to the view model, starts the first load and builds
 * the filter bottom sheet. List contents arrive through purchasesLiveData, while each load,
 * load-more or refresh call returns its own LiveData that feeds the base class observers. Filter
 * values are kept on the view model, and refresh requests the list again with them.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import com.aminography.primecalendar.PrimeCalendar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jude.easyrecyclerview.common.RecyclerAdapter
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.adapters.PurchasesAdapter
import iq.alkafeel.alkafelpay.adapters.SpinnerAdapter
import iq.alkafeel.alkafelpay.model.CardPurchase
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.CardPurchasesViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardPurchasesFragment : ListFragment<CardPurchase>() {

    val viewModel: CardPurchasesViewModel by viewModel()

    lateinit var popupWindow: PopupWindow

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PurchasesAdapter(requireContext())
        recyclerView.adapter = adapter

        // The customer must already be set on mainViewModel; a null customer throws here, before
        // any load starts.
        viewModel.init(mainViewModel.customer!!.token)

        setRecyclerViewDividerSpace()

        appBar.setTitle("التقارير")

        // load registers the purchasesLiveData observer, so it runs only once here; later fetches
        // go through refresh or onLoadMoreShow.
        load()
        initFilter()

        itemClickListener = (object : RecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Positions at or past the item count are ignored, so getItem is never asked for
                // an index it does not hold.
                if (position < adapter.count)
                    fragmentsInteractionListener?.onTransactionClicked(adapter.getItem(position).boundId)
            }
        })
    }

    private fun initFilter() {
        val bottomSheetDialog = BottomSheetDialog(requireActivity())
        val bottomSheet = LayoutInflater.from(activity).inflate(R.layout.la_transactions_filter, null)
        val fDate = bottomSheet.findViewById<TextView>(R.id.fromDate)
        val tDate = bottomSheet.findViewById<TextView>(R.id.toDate)
        val type = bottomSheet.findViewById<Spinner>(R.id.type)
        val submit = bottomSheet.findViewById<TextView>(R.id.submit)
        val cancel = bottomSheet.findViewById<TextView>(R.id.cancel)

        // Each picker keeps the chosen PrimeCalendar in the view's tag; the text is only for
        // display, and submit reads the tag.
        fDate.setOnClickListener {
            DateUtils.singleDayPicker(childFragmentManager, {
                fDate.text = it.shortDateString
                fDate.tag = it
            })
        }

        tDate.setOnClickListener {
            DateUtils.singleDayPicker(childFragmentManager, {
                tDate.text = it.shortDateString
                tDate.tag = it
            })
        }

        submit.setOnClickListener {
            // Dates are sent to the view model as seconds since the epoch
            viewModel.fromDate = (fDate.tag as? PrimeCalendar)?.time?.time?.div(1000)
            // Date.time is in milliseconds, so a pick at 1,700,000,000,500 ms becomes
            // 1,700,000,000 s; an empty tag gives null.
            viewModel.toDate = (tDate.tag as? PrimeCalendar)?.time?.time?.div(1000)
            viewModel.type = (type.selectedItem as? Int)

            viewModel.refresh()
            bottomSheetDialog.dismiss()
        }

        // Cancel clears both the sheet inputs and the view model filters, then refreshes with all
        // three filters null.
        cancel.setOnClickListener {
            fDate.text = ""
            fDate.tag = null
            tDate.text = ""
            tDate.tag = null
            // Index 0 is the first label in the type list set below.
            type.setSelection(0)
            viewModel.fromDate = null
            viewModel.toDate = null
            viewModel.type = null
            viewModel.refresh()
            bottomSheetDialog.dismiss()
        }
        type.adapter = SpinnerAdapter(requireContext(), listOf(
            "الكل",
            "تعبئة",
            "سحب",
            "دفع",
            "تحويل رصيد",
            "ارجاع",
            "امتياز",
            "خصم",
            "عمولة"
        ))
        bottomSheetDialog.setContentView(bottomSheet)
        // The window is focusable.
        popupWindow = PopupWindow(bottomSheet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow.setTouchInterceptor(View.OnTouchListener { _, _ ->
            false
        })

        // Opening the sheet blanks its inputs but leaves the view model filters as they were;
        // those change only on submit or cancel.
        appBar.leftIcon.setOnClickListener {
            fDate.text = ""
            fDate.tag = null
            tDate.text = ""
            tDate.tag = null
            type.setSelection(0)
            bottomSheetDialog.show()
        }
        appBar.leftIcon.makeVisible()
    }

    override fun load() {
        // Both observers are tied to the view lifecycle, so they are removed when the view is
        // destroyed and not called on a dead view.
        viewModel.purchasesLiveData.observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel.load().observe(viewLifecycleOwner, loadObserver)
    }

    override fun onLoadMoreShow() {
        // Skips a new page request while one is still running, so repeated scrolling to the end
        // does not start overlapping loads.
        if (viewModel.loading) return
        viewModel.load().observe(viewLifecycleOwner, loadMoreObserver)
    }

    override fun refresh() {
        // The refresh uses whatever filter values were last stored on the view model by submit or
        // cancel.
        viewModel.refresh().observe(viewLifecycleOwner, loadObserver)
    }


}
