/*
 * dp2px multiplies by the system density, so 10 dp at density 3 gives 30f.
 */
package iq.alkafeel.common

import android.content.res.Resources

object DensityUtils {

    fun dp2px(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
