/*
 * Resolves a ViewModel class to a Dagger provider from the qualified map. It tries an exact class
 * key first, then any registered subclass, and throws for anything else.
 */
package ru.zendavex.di.modules.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider

import ru.zendavex.di.AppScope

@AppScope
class AppModelFactory @Inject constructor(
    @AppViewModelsNamed private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator = creators[modelClass]
        if (creator == null) {
            // Takes the first key that is a subtype of the requested class, so with several
            // matches the map's iteration order decides; asking for ViewModel itself returns
            // whichever entry comes first.
            creator = creators.entries.firstOrNull {
                modelClass.isAssignableFrom(it.key)
            }?.value
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        return creator.get() as T
    }

}
