/*
 * Lists CardCategory rows, each showing its title and sellerName. DiffUtil matches rows by id and
 * also judges contents by id, so a category that keeps its id is not redrawn when its text
 * changes.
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
import iq.alkafeel.alkafelpay.model.CardCategory
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class CardCategoryAdapter(context: Context) : RecyclerListAdapter<CardCategory>(context, object: DiffUtil.ItemCallback<CardCategory>(){
    override fun areItemsTheSame(oldItem: CardCategory, newItem: CardCategory): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: CardCategory, newItem: CardCategory): Boolean {
        return oldItem.id == newItem.id
    }
}) {

    private val layoutInflater : LayoutInflater = LayoutInflater.from(context)
    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // Passing parent with false gives the row the parent's layout params but leaves attaching
        // it to RecyclerView. An already-attached view would make RecyclerView fail.
        val holder = layoutInflater.inflate(R.layout.list_card_cat_item, parent, false)
        return Holder(holder)
    }

    // Not inner, so the holder keeps no reference to the adapter.
    class Holder(itemView: View) : BaseViewHolder<CardCategory>(itemView) {

        var title : TextViewBold = itemView.findViewById(R.id.title)

        var subTitle : TextView =  itemView.findViewById(R.id.subTitle)

        override fun setData(data: CardCategory) {
            super.setData(data)
            title.text = data.title
            subTitle.text = data.sellerName
        }




    }
}
