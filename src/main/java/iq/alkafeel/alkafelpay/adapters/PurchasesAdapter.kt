package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.CardPurchase
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class PurchasesAdapter(context: Context) : RecyclerListAdapter<CardPurchase>(context, object :
    DiffUtil.ItemCallback<CardPurchase>() {
    override fun areItemsTheSame(oldItem: CardPurchase, newItem: CardPurchase) =
        (oldItem.id == newItem.id)

    override fun areContentsTheSame(oldItem: CardPurchase, newItem: CardPurchase) =
        (oldItem.amount == newItem.amount && oldItem.boundId == newItem.boundId)

}) {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return Holder(layoutInflater.inflate(R.layout.list_purchase_item, parent, false))
    }

    inner class Holder(itemView: View) : BaseViewHolder<CardPurchase>(itemView) {
        private val title : TextViewBold = `$`(R.id.title)
        private val region: TextView = `$`(R.id.region)
        private val amount: TextView = `$`(R.id.amount)
        private val price: TextView = `$`(R.id.price)
        private val time: TextView = `$`(R.id.time)
        private val phone: TextView = `$`(R.id.phone)
        private val number: TextView = `$`(R.id.number)
        private val phoneIcon: View = `$`(R.id.phoneIcon)

        override fun setData(data: CardPurchase) {
            super.setData(data)

            title.text = data.category?.title
            region.text = data.amount?.region
            amount.text = data.amount?.title
            price.text = data.price.toString()
            time.text = DateUtils.formatDateAndTimeWithDayName(data.transactionDate)

            if (data.method == 1){ // phone number
                phone.text = data.phoneNumber
                phone.visibility = View.VISIBLE
                phoneIcon.visibility = View.VISIBLE
                number.visibility = View.GONE

            }else{ // card number
                number.text = data.cardNumber
                number.visibility = View.VISIBLE
                phone.visibility = View.GONE
                phoneIcon.visibility = View.GONE

            }
        }
    }
}
