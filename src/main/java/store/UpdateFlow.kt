/*
 * Wraps a state flow of ids. Each collector gets the current set at once and then every later set
 * that differs. Publishing a set equal to the current one emits nothing.
 */
package store

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/** The blocked user ids that the store holds: the current set first, then each new one. */
class UpdateFlow : Flow<Set<Long>> {
    private val ids = MutableStateFlow<Set<Long>>(emptySet())

    fun publish(userIds: Set<Long>) {
        ids.value = userIds
    }

    override suspend fun collect(collector: FlowCollector<Set<Long>>) = ids.collect(collector)
}
