/*
 * Wraps a flow of preference keys so that collectors receive only keys naming the selfProfile
 * property. All other keys are discarded, and each collect call runs upstream again.
 */
package lib.repos.repositories.self

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("unused")
class FlowSelfProfileFilter(
    private val upstream: Flow<String>,
    private val repository: SelfRepositoryImpl
) :
    Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            FlowSelfProfileFilterCollector<String>(
                collector = collector,
                repository = repository
            )
        )
    }
}
