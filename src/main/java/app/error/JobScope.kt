package app.error

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The identification job's timer state within [scope]; it stays at no time left and not finished
 * until something drives it.
 */
internal class JobScope(private val scope: CoroutineScope) {
    private val state = MutableStateFlow(TimerState())

    fun stateFlow(): StateFlow<TimerState> = state.asStateFlow()
}
