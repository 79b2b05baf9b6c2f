// Stand-in for Fabric API's event: listeners are kept in order and the invoker calls each of them.
package net.fabricmc.fabric.api.event

class Event<T>(invokerOf: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()
    private val invoker = invokerOf(listeners)

    fun register(listener: T) {
        listeners += listener
    }

    fun invoker(): T = invoker
}
