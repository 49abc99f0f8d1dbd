package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class TransactionsAdapter2(private val context: Context) : ListAdapter<Transaction, TransactionsAdapter2.Holder>(object : DiffUtil.ItemCallback<Transaction>() {
    override fun areItemsTheSame(oldItem: Transaction, newItem: Transaction): Boolean {
        return oldItem.boundId == newItem.boundId
    }

    override fun areContentsTheSame(oldItem: Transaction, newItem: Transaction): Boolean {
        return oldItem.amount == newItem.amount
    }
}) {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(layoutInflater.inflate(R.layout.list_transaction, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.setData(getItem(position))
    }

    class Holder(itemView: View) : BaseViewHolder<Transaction>(itemView) {
        private var amount: TextViewBold = `$`(R.id.amount)
        private var time: TextView = `$`(R.id.time)
        private var location: TextView = `$`(R.id.location)
        override fun setData(data: Transaction) {
            super.setData(data)
            amount.text = "${data.typeString} ${data.amount2}"
            time.text = DateUtils.formatDateAndTimeWithDayName(data.transactionDate)
            location.text = data.contrary
        }
    }
}
