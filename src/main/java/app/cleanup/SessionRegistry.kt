package app.cleanup

import java.util.concurrent.ConcurrentHashMap

/** The open sessions by key. */
object SessionRegistry {
    val sessions: MutableMap<String, Session> = ConcurrentHashMap()
}
