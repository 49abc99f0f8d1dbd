/*
 * Resolves MainViewModel through Koin's getSharedViewModel, using the given qualifier and optional
 * parameters. The from lambda picks which ViewModelStoreOwner holds it, for example
 * ActivityViewModelOwner for activity scope. Each invoke performs a new lookup.
 */
package iq.alkafeel.alkafelpay.ui.f

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class MainViewModelLookup(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: () -> ViewModelStoreOwner,
    private val parameters: (() -> DefinitionParameters)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return fragment.getSharedViewModel(MainViewModel::class, qualifier, from, parameters)
    }
}
