package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.Notification
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class NotificationsAdapter(context: Context) : RecyclerListAdapter<Notification>(context, object :
    DiffUtil.ItemCallback<Notification>() {
    override fun areItemsTheSame(oldItem: Notification, newItem: Notification) =
        (oldItem.id == newItem.id)

    override fun areContentsTheSame(oldItem: Notification, newItem: Notification) =
        (oldItem.text == newItem.text && oldItem.date == newItem.date)

}) {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return Holder(layoutInflater.inflate(R.layout.list_notification, parent, false))
    }

    class Holder(itemView: View) : BaseViewHolder<Notification>(itemView) {
        var text: TextViewBold = `$`(R.id.text)
        var date: TextView = `$`(R.id.date)

        override fun setData(data: Notification) {
            super.setData(data)

            text.setText(data.text)
            date.setText(DateUtils.formatDateTime(data.date))
        }

    }
}
