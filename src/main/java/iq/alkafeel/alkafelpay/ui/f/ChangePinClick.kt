package iq.alkafeel.alkafelpay.ui.f

import android.app.Activity
import android.view.View
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.viewModel.MainViewModel

class ChangePinClick(
    val outer: MainFragment
) : View.OnClickListener {

    override fun onClick(v:View?) {

        if (outer.activity != null) {
            outer.popupWindow.dismiss()
            val viewModel: MainViewModel = outer.mainViewModel.value as MainViewModel

            val customer = viewModel.customer
            if (customer != null) {
                // sub-accounts are not allowed to change the PIN
                if (customer.parent != null) {
                    Dialogs.error(
                        (outer.requireActivity() as Activity),
                        "لا تمتلك الصلاحية"
                    )
                    return
                }
                Dialogs.enterPin(
                    outer.requireActivity() as Activity,
                    "ادخل رمز الPIN الجديد",
                    ChangePinPinListener(this,customer)
                ).show()
            }
        }
    }
}
