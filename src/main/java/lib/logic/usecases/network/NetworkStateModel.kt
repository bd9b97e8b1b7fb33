/*
 * Two connectivity states, each optionally carrying the Android network that caused it.
 */
package lib.logic.usecases.network

import android.net.Network

sealed interface NetworkStateModel {
    class Lost(val network: Network? = null) : NetworkStateModel
    class Available(val network: Network? = null) : NetworkStateModel
}
