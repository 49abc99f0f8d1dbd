/*
 * Shows the details of one transaction, looked up by the id passed in through the fragment's
 * arguments. newInstance stores the id, and onCreate reads it back. onCreateView binds the views,
 * and onViewCreated starts TransactionViewModel with the shared customer's token and observes the
 * request state. setValues fills the screen when the request succeeds. The transaction's vouchers
 * are listed by Adapter, and a type 3 voucher's JSON description is parsed into a nested list
 * drawn by VoucherItemAdapter. The hosting activity must implement FragmentsInteractionListener,
 * because onAttach casts it.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.model.TransactionVoucher
import iq.alkafeel.alkafelpay.model.VoucherItem
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.ui.c.AppBar
import iq.alkafeel.alkafelpay.utils.CopyAndShareUtils
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.alkafelpay.utils.FragmentsInteractionListener
import iq.alkafeel.alkafelpay.utils.makeGone
import iq.alkafeel.alkafelpay.utils.makeVisible
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.alkafelpay.viewModel.TransactionViewModel
import iq.alkafeel.common.Toasts
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class TransactionFragment : Fragment(), KoinComponent {

    val mainViewModel: MainViewModel by sharedViewModel()

    companion object {
        // Stores the id under the key "id", which is the same key onCreate reads; a fragment
        // created without these arguments ends up with a null id.
        fun newInstance(id: Long): TransactionFragment {
            return TransactionFragment()
                .apply {
                    arguments = bundleOf(
                        "id" to id
                    )
                }
        }
    }

    var id: Long? = null
    /**
     * Assigned in onAttach, so it is null before attach; callers use safe calls for that reason.
     */
    var fragmentsInteractionListener: FragmentsInteractionListener? = null
    lateinit var numberTextView: TextView
    lateinit var amountTextView: TextView
    lateinit var fromCustomerTextView: TextView
    lateinit var toCustomerTextView: TextView
    lateinit var dateTextView: TextView
    lateinit var typeTextView: TextView
    lateinit var alkafelBillNumberLabel: TextView
    lateinit var alkafelBillNumber: TextView
    lateinit var appBar: AppBar
    lateinit var progressBar: View
    lateinit var recyclerView: RecyclerView

    val viewModel: TransactionViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when there are no arguments; if the bundle lacks the key, getLong returns 0.
        id = arguments?.getLong("id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_transaction, container, false)
        appBar = layout.findViewById(R.id.appBar)
        // The value sent to onBack is the Fragment's getId() result, not the transaction id field.
        appBar.setOnBackClicked { fragmentsInteractionListener?.onBack(getId()) }
        numberTextView = layout.findViewById(R.id.number)
        amountTextView = layout.findViewById(R.id.amount)
        fromCustomerTextView = layout.findViewById(R.id.fromCustomer)
        toCustomerTextView = layout.findViewById(R.id.toCustomer)
        dateTextView = layout.findViewById(R.id.date)
        typeTextView = layout.findViewById(R.id.type)
        alkafelBillNumberLabel = layout.findViewById(R.id.alkafelBillNumberLabel)
        alkafelBillNumber = layout.findViewById(R.id.alkafelBillNumber)
        typeTextView = layout.findViewById(R.id.type)
        progressBar = layout.findViewById(R.id.progressBar)
        recyclerView = layout.findViewById(R.id.recyclerview)
        // The divider uses a drawable, st_list_divider_space, in place of the default line between
        // voucher rows.
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.st_list_divider_space))
        })
        // A long press copies the sender text; it returns true, consuming the event, only when a
        // context is available, and otherwise lets the event pass on.
        fromCustomerTextView.setOnLongClickListener {
            context?.let { c ->
                CopyAndShareUtils.copy(c, fromCustomerTextView.text?.toString() ?: "")
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
        toCustomerTextView.setOnLongClickListener {
            context?.let { c ->
                CopyAndShareUtils.copy(c, toCustomerTextView.text?.toString() ?: "")
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBar.setTitle("تفاصيل الحركة")
        // Loading starts only when the shared MainViewModel holds both a customer and a wallet;
        // otherwise nothing is requested or observed.
        mainViewModel.customer?.let { customer ->
            mainViewModel.wallet?.let { wallet ->
                viewModel.init(customer.token, id ?: 0L)
                // Observing with viewLifecycleOwner stops updates once the view is destroyed, so a
                // recreated view does not receive events twice.
                viewModel.getTransaction().observe(viewLifecycleOwner, Observer {
                    when (it.state) {
                        RequestState.SUCCESS -> {
                            progressBar.makeGone()
                            // Relies on a SUCCESS result carrying a non-null data.item; the !!
                            // operators throw if it does not.
                            setValues(it.data!!.item!!)
                        }
                        // ERROR and BAD are handled the same way and expect a non-null message for
                        // the toast.
                        RequestState.ERROR,
                        RequestState.BAD -> {
                            progressBar.makeGone()
                            Toasts.error(
                                activity,
                                it.message!!
                            )
                        }
                        RequestState.LOADING -> {
                            progressBar.makeVisible()
                        }
                    }
                })
            }
        }
    }

    private fun setValues(transaction: Transaction) {
        numberTextView.text = transaction.boundNumber
        amountTextView.text = transaction.amount2
        // The sign of amount sets the direction. For example, 5000 shows the counterparty
        // (contrary) as sender and the customer as receiver, while -5000 or 0 shows the customer
        // as sender.
        if (transaction.amount > 0) {
            fromCustomerTextView.text = transaction.contrary
            toCustomerTextView.text = transaction.customerName
        } else {
            fromCustomerTextView.text = transaction.customerName
            toCustomerTextView.text = transaction.contrary
        }

        dateTextView.text = DateUtils.formatDateAndTimeWithDayName(transaction.transactionDate)
        typeTextView.text = transaction.typeString
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Requires the fragment to be attached, since context!! throws otherwise.
        recyclerView.adapter = Adapter(context!!, transaction.vouchers)
        // A null bill number hides both the label and the value; the non-null branch does not set
        // visibility, so it relies on the layout's default.
        if (transaction.alkafelBillNumber != null) {
            alkafelBillNumber.text = transaction.alkafelBillNumber
        } else {
            alkafelBillNumberLabel.visibility = View.GONE
            alkafelBillNumber.visibility = View.GONE
        }
        // Turns off this list's own nested scrolling, so it does not scroll separately from the
        // screen it sits in.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement FragmentsInteractionListener.
        fragmentsInteractionListener = context as FragmentsInteractionListener
    }

    inner class Adapter(context: Context, items: List<TransactionVoucher>) :
        RecyclerArrayAdapter<TransactionVoucher>(context, items) {

        /**
         * OnCreateViewHolder, with a capital O, is the method name the RecyclerArrayAdapter
         * library defines for overriding.
         */
        override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
            return Holder(
                LayoutInflater.from(context)
                    .inflate(R.layout.list_transaction_voucher, parent, false)
            )
        }


        inner class Holder(view: View) : BaseViewHolder<TransactionVoucher>(view) {

            private val details: TextView = view.findViewById(R.id.detail)
            private val amount: TextViewBold = view.findViewById(R.id.amount)
            private val contrary: TextView = view.findViewById(R.id.contraryName)
            private val list: RecyclerView = view.findViewById(R.id.recyclerView)

            override fun setData(data: TransactionVoucher) {
                super.setData(data)
                if (data.type == 3) {
                    // Type 3 vouchers carry a JSON list of items in their description
                    try {
                        // Malformed JSON throws and is handled by the catch below. A null
                        // description makes fromJson return null, and the asList call below then
                        // throws, which also ends in the catch.
                        val voucherItems = Gson().fromJson<Array<VoucherItem>>(data.description, Array<VoucherItem>::class.java)
                        // Holders are recycled, so the nested list is set up only once per holder;
                        // checking layoutManager stops the divider from being added again on each
                        // bind.
                        if (list.layoutManager == null) {
                            list.layoutManager = LinearLayoutManager(context)
                            ViewCompat.setNestedScrollingEnabled(list, false)
                            // Removing the animator stops rows from animating when submitList
                            // replaces the contents on rebinding.
                            list.itemAnimator = null
                            list.adapter = VoucherItemAdapter(context, arrayListOf())
                            list.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                        }
                        // Visibility is set both ways because a recycled holder may last have
                        // shown the other mode.
                        this.details.makeGone()
                        this.list.makeVisible()
                        (this.list.adapter as VoucherItemAdapter).submitList(voucherItems.asList())
                    } catch (e: Exception) {
                        // When parsing fails, the raw description text is shown instead of the
                        // item list.
                        e.printStackTrace()
                        this.list.makeGone()
                        this.details.makeVisible()
                        this.details.text = data.description
                    }
                } else {
                    this.list.makeGone()
                    this.details.makeVisible()
                    this.details.text = data.description
                }
                // Joins the type label and the formatted amount with a space; for example,
                // typeString "T" and amount2 "1,000" give "T 1,000".
                this.amount.text = "${data.typeString} ${data.amount2}"
                this.contrary.text = data.contrary

            }
        }

    }

    /**
     * Holds the parsed items of one type 3 voucher; it starts empty and is filled by submitList
     * from the voucher holder.
     */
    inner class VoucherItemAdapter(context: Context, items: List<VoucherItem>) :
        RecyclerArrayAdapter<VoucherItem>(context, items) {

        override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
            return Holder(
                LayoutInflater.from(context)
                    .inflate(R.layout.list_transaction_voucher_item, parent, false)
            )
        }


        inner class Holder(view: View) : BaseViewHolder<VoucherItem>(view) {

            private val name: TextView = view.findViewById(R.id.name)
            private val price: TextView = view.findViewById(R.id.price)
            private val quantity: TextView = view.findViewById(R.id.quantity)

            override fun setData(data: VoucherItem) {
                super.setData(data)
                name.text = data.name
                // netPrice is shown as the text it already holds, and quantity is converted to
                // text on the next line.
                price.text = data.netPrice
                quantity.text = data.quantity.toString()
            }

        }

    }

}
