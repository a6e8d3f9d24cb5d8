package app.cleanup

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Waits 5 s, then removes the session from the registry once its count has reached its item count.
class DelayedSessionRemoval(
    private val sessionRef: Ref.ObjectRef<Session>,
    private val key: String
) : suspend (CoroutineScope) -> Unit {

    /**
     * The session is read from the ref after the delay, so a replacement made meanwhile is the one
     * checked.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        delay(5000L)
        val session = sessionRef.element
        // If items are still unfinished, the entry stays registered and nothing retries.
        if (session.finishedCount() == session.items.size) {
            SessionRegistry.sessions.remove(key)
        }
    }
}
