/*
 * Sets a flag in shared preferences when a showcase is dismissed and does nothing when it is
 * shown.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.SharedPreferences
import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

class MainFragmentSetupShowCase1(private val sharedPreferences: SharedPreferences) : IShowcaseListener{

    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {
    }

    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
        // The key is the class's simple name, so each listener class has its own flag.
        sharedPreferences.edit()
            .putBoolean(javaClass.simpleName, true)
            .apply()
    }

}
