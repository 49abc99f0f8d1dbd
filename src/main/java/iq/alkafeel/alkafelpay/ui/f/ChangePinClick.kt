/*
 * Opens the PIN change flow from the popup menu for top-level customers only, and hands the new
 * PIN to ChangePinNewPinListener together with the customer.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.view.View
import iq.alkafeel.alkafelpay.utils.Dialogs

class ChangePinClick(
    val outer: MainFragment
) : View.OnClickListener {

    override fun onClick(v:View?) {

        if (outer.activity != null) {
            outer.popupWindow.dismiss()
            // With no customer loaded, the click only closes the popup.
            val customer = outer.mainViewModel.value.customer
            if (customer != null) {
                // sub-accounts are not allowed to change the PIN
                if (customer.parent != null) {
                    Dialogs.error(
                        outer.requireActivity(),
                        "لا تمتلك الصلاحية"
                    )
                    // The error dialog ends the flow here.
                    return
                }
                Dialogs.enterPin(
                    outer.requireActivity(),
                    "ادخل رمز الPIN الجديد",
                    ChangePinNewPinListener(this,customer)
                ).show()
            }
        }
    }
}
