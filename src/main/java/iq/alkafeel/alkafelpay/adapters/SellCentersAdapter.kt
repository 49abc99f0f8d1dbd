package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.SellCenter
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class SellCentersAdapter(context: Context) : RecyclerListAdapter<SellCenter>(context, object :
    DiffUtil.ItemCallback<SellCenter>() {
    override fun areItemsTheSame(oldItem: SellCenter, newItem: SellCenter) =
        (oldItem.id == newItem.id)

    override fun areContentsTheSame(oldItem: SellCenter, newItem: SellCenter) =
        (oldItem.name == newItem.name)

}) {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return Holder(layoutInflater.inflate(R.layout.list_sellcenter, parent, false))
    }

    class Holder(itemView: View) : BaseViewHolder<SellCenter>(itemView) {
        var text: TextViewBold = `$`(R.id.name)
        var address: TextView = `$`(R.id.address)

        override fun setData(data: SellCenter) {
            super.setData(data)

            text.setText(data.name)
            address.setText(data.address)
        }

    }
}
