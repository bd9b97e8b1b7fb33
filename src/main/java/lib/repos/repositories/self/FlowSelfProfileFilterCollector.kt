/*
 * Passes a key on only when it equals the name of selfPreference's selfProfile property,
 * "selfProfile"; any other key is dropped.
 */
package lib.repos.repositories.self

import kotlinx.coroutines.flow.FlowCollector

class FlowSelfProfileFilterCollector<T>(
    private val collector: FlowCollector<String>,
    private val repository: SelfRepositoryImpl
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        when (repository.selfPreference::selfProfile.name) {
            value -> collector.emit(value)
        }
    }
}
