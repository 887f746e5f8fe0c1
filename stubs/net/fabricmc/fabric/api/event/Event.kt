// Stand-in for Fabric's Event: listeners registered by mods, fired by the stand-in server.
package net.fabricmc.fabric.api.event

import java.util.concurrent.CopyOnWriteArrayList

class Event<T> internal constructor() {
    private val listeners = CopyOnWriteArrayList<T>()

    init {
        ALL += this
    }

    fun register(listener: T) {
        listeners += listener
    }

    internal fun fire(call: (T) -> Unit) = listeners.forEach(call)

    internal companion object {
        private val ALL = CopyOnWriteArrayList<Event<*>>()

        /** Forgets the listeners of every event, for a new run. */
        fun clearAll() = ALL.forEach { it.listeners.clear() }
    }
}
