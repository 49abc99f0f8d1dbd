package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class TransactionsAdapter(context: Context) : RecyclerListAdapter<Transaction>(context, object : DiffUtil.ItemCallback<Transaction>() {
    override fun areItemsTheSame(oldItem: Transaction, newItem: Transaction): Boolean {
        return oldItem.boundId == newItem.boundId
    }

    override fun areContentsTheSame(oldItem: Transaction, newItem: Transaction): Boolean {
        return oldItem.amount == newItem.amount && newItem.customerId == oldItem.customerId && newItem.type == oldItem.type
    }
}) {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private val redTintColorList: ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.md_red500))
    private val blueTintColorList: ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.md_blue900))
    private val cyanTintColorList: ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.md_cyan500))
    private val amberTintColorList: ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.md_amber500))
    private val greenTintColorList: ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.md_green500))

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return Holder(layoutInflater.inflate(R.layout.list_transaction, parent, false))
    }

    inner class Holder(itemView: View) : BaseViewHolder<Transaction>(itemView) {
        private var amount: TextViewBold = `$`(R.id.amount)
        private var time: TextView = `$`(R.id.time)
        private var location: TextView = `$`(R.id.location)
        private var locationIcon: AppCompatImageView = `$`(R.id.locationIcon)
        override fun setData(data: Transaction) {
            super.setData(data)
            amount.text = "${data.typeString} ${data.amount2}"
            time.text = DateUtils.formatDateAndTimeWithDayName(data.transactionDate)
            location.text = data.contrary
            when (data.type) {
                1, 2 -> {
                    locationIcon.setImageResource(R.drawable.ic_location)
                    locationIcon.imageTintList = redTintColorList
                }
                5 -> {
                    locationIcon.setImageResource(R.drawable.ic_undo)
                    locationIcon.imageTintList = amberTintColorList
                }
                6, 7 -> {
                    locationIcon.setImageResource(R.drawable.ic_add)
                    locationIcon.imageTintList = greenTintColorList
                }
                3 -> {
                    locationIcon.setImageResource(R.drawable.ic_credit_card)
                    locationIcon.imageTintList = cyanTintColorList
                }
                4 -> {
                    locationIcon.setImageResource(R.drawable.ic_person)
                    locationIcon.imageTintList = blueTintColorList
                }
                else -> locationIcon.setImageBitmap(null)
            }
        }
    }

}
