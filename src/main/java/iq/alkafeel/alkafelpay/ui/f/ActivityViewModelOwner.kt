/*
 * Supplies the fragment's host activity as the store owner, so view models are shared at activity
 * scope.
 */
package iq.alkafeel.alkafelpay.ui.f

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ActivityViewModelOwner(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }
}
