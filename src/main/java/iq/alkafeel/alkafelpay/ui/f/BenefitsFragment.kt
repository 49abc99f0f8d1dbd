/*
 * Shows a paged list of benefits for the signed-in customer and lets the user filter it by date
 * range and type. When the view is created, the fragment sets up the adapter, initialises the view
 * model with the customer's token, starts loading, and wires a filter sheet to the app bar's left
 * icon. The sheet writes its choices into the view model's fromDate, toDate and type fields and
 * then calls refresh, so the view model keeps the filter state. Loading, refreshing and paging
 * each observe a LiveData from the view model with the matching observer from the base list class.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import com.aminography.primecalendar.PrimeCalendar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jude.easyrecyclerview.common.RecyclerAdapter
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.adapters.BenefitAdapter
import iq.alkafeel.alkafelpay.adapters.SpinnerAdapter
import iq.alkafeel.alkafelpay.model.Benefit
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.BenefitsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class BenefitsFragment : ListFragment<Benefit>() {

    val viewModel: BenefitsViewModel by viewModel()
    lateinit var popupWindow: PopupWindow


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = BenefitAdapter(context = context!!)
        recyclerView.adapter = adapter
        // Needs a non-null customer on mainViewModel, and must run before load() so the view model
        // has the token when it fetches.
        viewModel.init(token = mainViewModel.customer!!.token)
        setRecyclerViewDividerSpace()
        appBar.setTitle("الامتيازات")


        load()
        initFilter()
        itemClickListener = (object : RecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Clicks at positions at or past adapter.count are ignored, so getItem is only
                // called for real items.
                if (position < adapter.count)
                    fragmentsInteractionListener?.onTransactionClicked(adapter.getItem(position).boundId)
            }
        })

    }

    private fun initFilter() {
        val dialog = BottomSheetDialog(activity!!)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.la_transactions_filter, null)
        val fromDate = contentView.findViewById<TextView>(R.id.fromDate)
        val toDate = contentView.findViewById<TextView>(R.id.toDate)
        val type = contentView.findViewById<Spinner>(R.id.type)
        val submit = contentView.findViewById<TextView>(R.id.submit)
        val cancel = contentView.findViewById<TextView>(R.id.cancel)

        fromDate.setOnClickListener {
            DateUtils.singleDayPicker(
                    childFragmentManager,
                    { date ->
                        fromDate.text = date.shortDateString
                        // The picked calendar is kept in the view's tag so submit can read the
                        // date back; the text is only for display.
                        fromDate.tag = date
                    }
            )
        }
        toDate.setOnClickListener {
            DateUtils.singleDayPicker(
                    childFragmentManager,
                    { date ->
                        toDate.text = date.shortDateString
                        toDate.tag = date
                    }
            )
        }
        submit.setOnClickListener {
            val fromTs = fromDate.tag as? PrimeCalendar

            // Turns epoch milliseconds into seconds, so 1,700,000,000,000 becomes 1,700,000,000.
            // If no date was picked, the tag is not a PrimeCalendar and the result is null.
            viewModel.fromDate = fromTs?.time?.time?.div(1000)

            val toTs = toDate.tag as? PrimeCalendar
            viewModel.toDate = toTs?.time?.time?.div(1000)

            var typeInt = type.selectedItem as? Int
            // A value of 1 becomes 6 and a value of 2 becomes 7. Any other value, including null,
            // is passed on unchanged.
            if (typeInt == 1) typeInt = 6
            else if (typeInt == 2) typeInt = 7
            viewModel.type = typeInt
            viewModel.refresh()

            dialog.dismiss()

        }

        cancel.setOnClickListener {
            // Resets both the widgets and the view model's filter fields, so the refresh that
            // follows runs with no filters.
            fromDate.text = ""
            fromDate.tag = null
            toDate.text = ""
            toDate.tag = null
            type.setSelection(0)
            viewModel.fromDate = null
            viewModel.toDate = null
            viewModel.type = null
            viewModel.refresh()
            dialog.dismiss()
        }

        dialog.setContentView(contentView)

        type.adapter = object : SpinnerAdapter<String>(
                context!!,
                listOf(
                        "الكل",
                        "امتياز",
                        "خصم"
                )
        ) {

        }

        popupWindow = PopupWindow(
                contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true
        )
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        popupWindow.isOutsideTouchable = true
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor { _, _ ->

            false
        }
        appBar.leftIcon.setOnClickListener {
            dialog.show()
        }
        appBar.leftIcon.makeVisible()

    }


    override fun load() {
        // The list items arrive through benefitsLiveData. The LiveData returned by load() goes to
        // loadObserver.
        viewModel.benefitsLiveData.observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel
                .load()
                .observe(viewLifecycleOwner, loadObserver)
    }

    override fun refresh() {
        // The refresh uses whatever filter values the sheet last stored in the view model.
        viewModel.refresh().observe(viewLifecycleOwner, loadObserver)
    }

    override fun onLoadMoreShow() {
        // Returns early while a load is already running, so repeated load-more triggers do not
        // start a second page request.
        if (viewModel.loading)
            return
        viewModel
                .load()
                .observe(viewLifecycleOwner, loadMoreObserver)
    }

}
