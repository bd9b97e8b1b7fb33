/*
 * Watches device connectivity through a ConnectivityManager callback and publishes Available or
 * Lost states as a flow. The flow is seeded from app.isOnline() at construction, so collectors get
 * a current value before any callback fires. start() registers one lazily created callback for
 * internet-capable networks over several transports, and stop() unregisters that same instance.
 * Each callback rechecks app.isOnline() before emitting, so losing one network while another still
 * works leaves the state Available.
 */
package lib.logic.usecases.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import lib.repos.extensions.isOnline

internal class NetworkStateUseCaseImpl(
    private val app: Application,
) : NetworkStateUseCase {

    /**
     * Lazy so the same callback object is reused across start and stop cycles, because
     * unregistering needs the instance that was registered.
     */
    private val networkCallbackLazy = lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                countNetworks += 1
                if (isOnline()) {
                    // tryEmit on a MutableStateFlow does not fail, and the models are not data
                    // classes, so a new Available instance is emitted even when the previous state
                    // was also Available.
                    _networkState.tryEmit(NetworkStateModel.Available(network))
                }
            }

            override fun onLost(network: Network) {
                countNetworks -= 1
                if (!isOnline()) {
                    _networkState.tryEmit(NetworkStateModel.Lost(network))
                }
            }

            override fun onUnavailable() {
                if (!isOnline()) {
                    _networkState.tryEmit(NetworkStateModel.Lost())
                }
            }
        }
    }

    private val _networkState =
        MutableStateFlow<NetworkStateModel>(if (app.isOnline()) NetworkStateModel.Available() else NetworkStateModel.Lost())

    override val networkState: Flow<NetworkStateModel> = _networkState.asSharedFlow()

    private val networkCallback by networkCallbackLazy

    /**
     * Счетчик запускается  от 0, например на старте коннект появляется 1 сеть
     * */
    private var countNetworks: Int = 0

    private var isRegistered: Boolean = false

    private val manager: ConnectivityManager?
        get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as?
                ConnectivityManager

    override fun start() {
        // While the callback is registered, a second start is a no-op.
        if (isRegistered) return

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            .build()
        manager?.registerNetworkCallback(request, networkCallback)
        // Set even when manager is null, so a later start() still returns early.
        isRegistered = true
    }

    override fun stop() {
        manager?.unregisterNetworkCallback(networkCallback)
        isRegistered = false
    }

    private fun isOnline(): Boolean = app.isOnline()
}
