/*
 * Adapts a list for a spinner by drawing each row as one system dropdown text row that shows the
 * element's toString(). The row count follows the list size.
 */
package iq.alkafeel.alkafelpay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Shows the items as text; an item reads as its position, which is the value callers send.
 */
open class SpinnerAdapter<T>(context: Context, private val items: List<T>) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount() = items.size

    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused without inflating again. The cast holds because this layout's
        // root is a CheckedTextView, which is a TextView.
        val view = convertView ?: inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        (view as TextView).text = items[position].toString()
        return view
    }
}
