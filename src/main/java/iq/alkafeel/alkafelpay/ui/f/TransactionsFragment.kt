/*
 * Shows the signed-in customer's transactions in a paged list and lets the user filter them by
 * date range and type. After the view is built, the view model is given the customer token, the
 * first page is loaded, and a bottom-sheet filter is wired to the app bar's left icon. Submit and
 * cancel in the sheet write the filter fields on the view model and then call refresh. Scrolling
 * to the end asks the view model for the next page.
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
import iq.alkafeel.alkafelpay.adapters.SpinnerAdapter
import iq.alkafeel.alkafelpay.adapters.TransactionsAdapter
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.TransactionsViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class TransactionsFragment : ListFragment<Transaction>() {

    val viewModel by viewModel<TransactionsViewModel>()

    lateinit var popupWindow: PopupWindow

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same adapter is set on the list and kept in the inherited adapter field, which the
        // click handler reads.
        recyclerView.adapter = TransactionsAdapter(requireContext()).also { adapter = it }
        // The customer must be set on the main view model before this point, or the non-null
        // assertion throws.
        viewModel.init(mainViewModel.customer!!.token)
        setRecyclerViewDividerSpace()

        appBar.setTitle("التقارير")

        load()

        initFilter()

        itemClickListener = RecyclerAdapter.OnItemClickListener {
            // Positions at or past the adapter's item count are ignored, so a tap outside the data
            // range never calls getItem.
            if (it < adapter.count) {
                fragmentsInteractionListener?.onTransactionClicked(adapter.getItem(it).boundId)
            }

        }

    }


    private fun initFilter() {

        val dialog = BottomSheetDialog(requireActivity())
        val sheetView = LayoutInflater.from(activity).inflate(R.layout.la_transactions_filter, null)


        val fromDate = sheetView.findViewById<TextView>(R.id.fromDate)
        val toDate = sheetView.findViewById<TextView>(R.id.toDate)
        val typeSpinner = sheetView.findViewById<Spinner>(R.id.type)
        val submit = sheetView.findViewById<TextView>(R.id.submit)
        val cancel = sheetView.findViewById<TextView>(R.id.cancel)


        fromDate.setOnClickListener {
            DateUtils.singleDayPicker(childFragmentManager, { it ->
                fromDate.text = it.shortDateString
                // The picked calendar is kept in the view's tag so submit can read the real date
                // instead of parsing the shown text.
                fromDate.tag = it

            })
        }
        toDate.setOnClickListener {
            DateUtils.singleDayPicker(childFragmentManager, { it ->
                toDate.text = it.shortDateString
                toDate.tag = it
            })
        }

        submit.setOnClickListener {

            // Dates are sent to the view model in seconds
            val from = (fromDate.tag as? PrimeCalendar)
            // A missing tag gives a null filter. PrimeCalendar.time is a Date whose time is in
            // milliseconds, so 1,700,000,000,000 ms becomes 1,700,000,000 s.
            viewModel.fromDate = from?.time?.time?.div(1000)

            val to = (toDate.tag as? PrimeCalendar)
            viewModel.toDate = to?.time?.time?.div(1000)

            viewModel.type = typeSpinner.selectedItem as? Int

            viewModel.refresh()

            dialog.dismiss()
        }

        // Clears the form and all three view model filters, then reloads the list without filters.
        cancel.setOnClickListener {
            fromDate.text = ""
            fromDate.tag = null
            toDate.text = ""
            toDate.tag = null
            typeSpinner.setSelection(0)

            viewModel.fromDate = null
            viewModel.toDate = null
            viewModel.type = null

            viewModel.refresh()

            dialog.dismiss()
        }

        typeSpinner.adapter = SpinnerAdapter(requireContext(), listOf("الكل", "تعبئة", "سحب", "دفع", "تحويل رصيد", "ارجاع", "امتياز", "خصم", "عمولة"))


        dialog.setContentView(sheetView)

        popupWindow = PopupWindow(sheetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow.setTouchInterceptor { _, _ -> false }


        // The form is blanked each time the sheet opens. The view model keeps its current filters
        // until submit or cancel is pressed.
        appBar.leftIcon.setOnClickListener {
            fromDate.text = ""
            fromDate.tag = null
            toDate.text = ""
            toDate.tag = null
            typeSpinner.setSelection(0)
            dialog.show()
        }

        appBar.leftIcon.makeVisible()

    }

    override fun load() {
        // Successful page data arrives through this LiveData, while the result of load() is
        // watched separately for load status.
        viewModel.transactionsLiveData.observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel.load().observe(viewLifecycleOwner, loadObserver)
    }


    override fun onLoadMoreShow() {
        // Skips the request while a load is running, so two pages are not fetched at once.
        if (viewModel.loading) return
        viewModel.load().observe(viewLifecycleOwner, loadMoreObserver)
    }


    override fun refresh() {
        viewModel.refresh().observe(viewLifecycleOwner, loadObserver)
    }


}
