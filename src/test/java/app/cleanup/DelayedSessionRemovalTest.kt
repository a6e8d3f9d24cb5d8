/*
 * Checks DelayedSessionRemoval on two sessions put into the shared SessionRegistry, one whose
 * items are all finished and one holding an unfinished item. Each removal runs in its own
 * coroutine. Four seconds in, the finished session is still registered, so removal waits longer
 * than that; once both jobs end it is gone while the unfinished one remains.
 */
package app.cleanup

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DelayedSessionRemovalTest {

    private fun item(finished: Boolean) = Session.Item().apply { this.finished = finished }

    @Test
    fun finishedSessionIsRemovedAfterTheDelayAndAnUnfinishedOneStays() = runBlocking {
        val sessions = mapOf(
            "done" to Session(listOf(item(true), item(true))),
            "open" to Session(listOf(item(true), item(false)))
        )
        SessionRegistry.sessions.putAll(sessions)

        val jobs = sessions.map { (key, session) ->
            launch { DelayedSessionRemoval(Ref.ObjectRef<Session>().apply { element = session }, key).invoke(this) }
        }
        delay(4000)
        assertTrue(SessionRegistry.sessions.containsKey("done"))
        jobs.joinAll()

        assertFalse(SessionRegistry.sessions.containsKey("done"))
        assertTrue(SessionRegistry.sessions.containsKey("open"))
    }
}
