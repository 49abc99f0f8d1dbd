/*
 * Lists CardAmount offers for the CardAmountsFragment that owns the adapter. Each row shows a
 * title, a region and a GlideUtils image tied to that fragment. Its buttons pass the bound item
 * back to the fragment.
 */
package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DiffUtil
import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder
import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.CardAmount
import iq.alkafeel.alkafelpay.ui.f.CardAmountsFragment
import iq.alkafeel.alkafelpay.utils.GlideUtils
import iq.alkafeel.common.ui.TextView
import iq.alkafeel.common.ui.TextViewBold

class CardAmountAdapter(context: Context, private val fragment: CardAmountsFragment) : RecyclerListAdapter<CardAmount>(context, object: DiffUtil.ItemCallback<CardAmount>(){
    override fun areItemsTheSame(oldItem: CardAmount, newItem: CardAmount): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Contents are also compared by id. An item that keeps its id counts as unchanged, so its row
     * is not rebound when its title, region or image change.
     */
    override fun areContentsTheSame(oldItem: CardAmount, newItem: CardAmount): Boolean {
        return oldItem.id == newItem.id
    }
}) {

    private val layoutInflater : LayoutInflater = LayoutInflater.from(context)
    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return Holder(layoutInflater.inflate(R.layout.list_card_amount_item, parent, false))
    }

    // Declared inner so setData can reach the adapter's fragment.
    inner class Holder(itemView: View) : BaseViewHolder<CardAmount>(itemView) {

        var title : TextViewBold = itemView.findViewById(R.id.title)

        var subTitle : TextView =  itemView.findViewById(R.id.subTitle)

        var imageView : ImageView = itemView.findViewById(R.id.image)

        var directChargeButton : AppCompatButton = itemView.findViewById(R.id.directCharge)

        var buyButton : AppCompatButton = itemView.findViewById(R.id.buy)

        override fun setData(data: CardAmount) {
            super.setData(data)
            title.text = data.title
            subTitle.text = data.region
            GlideUtils.load(fragment,data.image,imageView)
            // Both branches set visibility because holders are recycled. If only VISIBLE were ever
            // set, the button would stay visible for a later item that has no direct charge.
            if (data.hasDirectCharge){
                directChargeButton.visibility = View.VISIBLE
            }else{
                directChargeButton.visibility = View.GONE
            }
            // Listeners are replaced on every bind, so a recycled holder passes its current item,
            // not one it showed before.
            buyButton.setOnClickListener {
                fragment.buyCard(data)
            }

            directChargeButton.setOnClickListener {
                fragment.directCharge(data)
            }
        }




    }
}
