package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DiffUtil

import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.BaseViewHolder

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.model.SubAccount
import iq.alkafeel.alkafelpay.ui.f.SubAccountsFragment
import iq.alkafeel.alkafelpay.viewModel.SubAccountsViewModel
import iq.alkafeel.common.ui.TextViewBold

class SubAccountsAdapter(
    context: Context,
    val fragment: SubAccountsFragment,
    val viewModel: SubAccountsViewModel
) : RecyclerListAdapter<SubAccount>(context, object :
    DiffUtil.ItemCallback<SubAccount>() {
    override fun areItemsTheSame(oldItem: SubAccount, newItem: SubAccount) =
        (oldItem.id == newItem.id)

    override fun areContentsTheSame(oldItem: SubAccount, newItem: SubAccount) =
        (oldItem.name == newItem.name && oldItem.active == newItem.active)

}) {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return Holder(layoutInflater.inflate(R.layout.list_subaccount, parent, false))
    }

    private val activeBg = ContextCompat.getColor(context, R.color.white)
    private val inactiveBg = ContextCompat.getColor(context, R.color.md_grey300)

    private val suspendIconColor = ContextCompat.getColor(context, R.color.md_red300)
    private val unsuspendIconColor = ContextCompat.getColor(context, R.color.md_green300)

    inner class Holder(itemView: View) : BaseViewHolder<SubAccount>(itemView) {
        var text: TextViewBold = `$`(R.id.name)
        var delete: View = `$`(R.id.delete)
        var suspend: AppCompatImageView = `$`(R.id.suspend)

        override fun setData(data: SubAccount) {
            super.setData(data)

            text.setText(data.name)
            delete.setOnClickListener {
                fragment.deleteSub(data)
            }

            if (data.active) {
                suspend.setImageResource(R.drawable.ic_close)
                ImageViewCompat.setImageTintList(
                    suspend, ColorStateList.valueOf(suspendIconColor)
                )

                itemView.setBackgroundColor(activeBg)

            } else {
                suspend.setImageResource(R.drawable.ic_check)

                ImageViewCompat.setImageTintList(
                    suspend, ColorStateList.valueOf(unsuspendIconColor)
                )
                itemView.setBackgroundColor(inactiveBg)
            }

            suspend.setOnClickListener {
                fragment.suspendSub(data)
            }
        }
    }
}
