/*
 * Shows Benefit rows in a list. DiffUtil matches rows by boundId and redraws a matched row only
 * when its amount changes. Each holder builds one sentence from the amount, type and other fields,
 * plus a formatted transaction date.
 */
package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.Benefit
import iq.alkafeel.alkafelpay.utils.DateUtils
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class BenefitAdapter(context: Context) : RecyclerListAdapter<Benefit>(context, object: DiffUtil.ItemCallback<Benefit>(){
    override fun areItemsTheSame(oldItem: Benefit, newItem: Benefit): Boolean {
        return oldItem.boundId == newItem.boundId
    }

    /**
     * Only amount is compared here. A row whose boundId still matches keeps its old text when just
     * typeString, other or transactionDate change.
     */
    override fun areContentsTheSame(oldItem: Benefit, newItem: Benefit): Boolean {
        return oldItem.amount == newItem.amount
    }
}) {

    private val layoutInflater : LayoutInflater = LayoutInflater.from(context)
    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return Holder(layoutInflater.inflate(R.layout.list_benefit, parent, false))
    }

    // Not inner, so the holder keeps no reference to the adapter.
    class Holder(itemView: View) : BaseViewHolder<Benefit>(itemView) {

        var text : TextViewBold = itemView.findViewById(R.id.description)

        var time : TextView = itemView.findViewById(R.id.time)

        override fun setData(data: Benefit) {
            super.setData(data)
            // Builds the row text from amount2, typeString, a fixed Arabic connector word, then
            // other, with single spaces between them.
            text.text = data.amount2 + " "  + data.typeString + " في " + data.other
            time.text = DateUtils.formatDateAndTimeWithDayName(data.transactionDate)
        }




    }
}
