/*
 * Dismisses the popup before notifying the optional menu listener. With no listener set, the tap
 * only closes the menu.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.view.View

/**
 * Account menu child 6: the card purchases.
 */
class CardPurchasesClickListener(private val fragment: MainFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.popupWindow.dismiss()
        fragment.sectionsMenuInteractionListener?.cardsPurchases()
    }
}
