/*
 * Closes the fragment's popup menu first, then asks the menu listener, if one is set, to open the
 * card categories.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.view.View

/**
 * Account menu child 5: card categories.
 */
class CardCategoriesClickListener(private val fragment: MainFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.popupWindow.dismiss()
        fragment.sectionsMenuInteractionListener?.cardsCategories()
    }
}
