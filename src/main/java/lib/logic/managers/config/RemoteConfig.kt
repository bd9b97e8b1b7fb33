/*
 * Sets up Firebase Remote Config with no minimum fetch interval and defaults from an XML resource,
 * then fetches and activates it on construction. A failed fetch is retried every 60 seconds on a
 * coroutine scope built from the given dispatcher, until one succeeds. A success calls the
 * onSuccessFetch hook, which subclasses override to read values through remoteConfig.
 */
package lib.logic.managers.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class RemoteConfig(
    private val resourceId: Int,
    private val dispatcher: CoroutineDispatcher,
    protected val remoteConfig: FirebaseRemoteConfig
){
    private val scope = CoroutineScope(dispatcher)

    /**
     * Holds the pending retry. It is cancelled before a new one starts, so at most one delayed
     * retry waits at a time.
     */
    private var fetchJob: Job? = null

    init {
        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build()
        )
        remoteConfig.setDefaultsAsync(resourceId)
        fetch()
    }

    private fun fetch(){
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                if(!it.isSuccessful){
                    // retry the fetch after a minute
                    fetchJob?.cancel()
                    fetchJob = scope.launch{
                        delay(60000)
                        fetch()
                    }
                } else {
                    onSuccessFetch()
                }
            }
    }

    /**
     * Runs from the Task completion listener, which by default is called on the main thread. It is
     * empty here.
     */
    protected open fun onSuccessFetch(){

    }
}
