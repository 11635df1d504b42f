package cc.fenlador.symbiote

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteData
import cc.fenlador.symbiote.parasite.ParasiteListener

import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.HashMap

abstract class SymbioteAPI {

    /**
     * A map of element IDs with their
     * receivers.
     */
    protected val listeners = HashMap<String, ArrayList<ParasiteData>>()

    /**
     * A map of classes with their
     * listeners.
     */
    protected val listenersByClass = HashMap<Class<*>, ArrayList<ParasiteData>>()

    /**
     * Publish the given [symbiote].
     *
     * @param symbiote [Symbiote]
     */
    protected abstract fun publish(symbiote: Symbiote): Boolean

    /**
     * Send a [symbiote].
     *
     * @param symbiote [Symbiote]
     */
    fun sendPacket(symbiote: Symbiote): Boolean {
        return publish(symbiote)
    }

    /**
     * Add a [listener] to the current receivers
     * map.
     *
     * @param listener [ParasiteListener]
     */
    fun addListener(listener: ParasiteListener) {
        for (method in listener::class.java.declaredMethods) {
            val data = method.getDeclaredAnnotation(Parasite::class.java)

            // Only methods carrying Parasite whose first parameter accepts a JsonObject are
            // registered; an annotated method with no parameters makes first() throw.
            if (data != null && JsonObject::class.java.isAssignableFrom(method.parameterTypes.first())) {
                val packetData = ParasiteData(listener, method, data.id)

                // IDs are stored lowercased so lookups ignore case; removeListener lowercases the
                // same way to find the entry.
                listeners.computeIfAbsent(data.id.toLowerCase()) { arrayListOf() }.add(packetData)
                // Keyed by the listener's runtime class, so every instance of one class shares a
                // single entry and is removed together.
                listenersByClass.computeIfAbsent(listener::class.java) { arrayListOf() }.add(packetData)
            }
        }
    }

    /**
     * Remove a listener by a [clazz]
     *
     * @param clazz [Class]
     */
    fun removeListener(clazz: Class<*>) {
        // An unregistered class returns without touching the ID map.
        val data = listenersByClass.remove(clazz) ?: return

        for (parasiteData in data) {
            listeners[parasiteData.id.toLowerCase()]?.remove(parasiteData)
        }
    }

}
