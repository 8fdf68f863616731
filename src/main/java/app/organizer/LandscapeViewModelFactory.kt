/*
 * Builds LandscapeUiViewModel instances for a ViewModelProvider and sets their lite flag when the
 * app's current mode matches the lite mode; one lazily created factory is shared through
 * getInstance.
 */
package app.organizer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import core.AppContext
import mode.ModeUtil
import mode.Modes
import viewmodel.LandscapeUiViewModel

class LandscapeViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass == LandscapeUiViewModel::class.java) {
            @Suppress("UNCHECKED_CAST")
            val viewModel = modelClass.getConstructor().newInstance() as T
            val lite = ModeUtil.isSame(AppContext.getMode(), Modes.getLite())
            (viewModel as LandscapeUiViewModel).useLiteMode = lite
            return viewModel
        } else {
            // Any other class fails with an Error, not an exception.
            throw Error("Not implemented for ${modelClass.name}")
        }
    }

    companion object {
        private val factory by lazy { LandscapeViewModelFactory() }
        fun getInstance(): ViewModelProvider.Factory = factory
    }
}
