package com.aries.view.cache.systemevent

import com.aries.view.constant.SystemEventConstants
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The view's system events (SystemEventConstants types: data server down, licence, disk, user signed
 * up, ...): the alive ones by type and key, shown to each browser that connects, and the new ones
 * waiting for SystemEventStreamTransfer to push and mail them.
 */
object SystemEvent {
    /** key: what the event is about (a data server "ip:port", a user id); message: its text; data: the details of the mail */
    data class EventMessageV2(
        val key: String,
        val message: String,
        val data: Map<String, Any?> = emptyMap(),
        val time: Long = System.currentTimeMillis()
    )

    data class Occurred(val type: Short, val event: EventMessageV2)

    private val alive = ConcurrentHashMap<Short, ConcurrentHashMap<String, EventMessageV2>>()
    private val fresh = ConcurrentLinkedQueue<Occurred>()

    /** keeps the event (replacing one of the same type and key) and queues it when it is new */
    fun putOnCache(type: Short, message: EventMessageV2) {
        val previous = alive.computeIfAbsent(type) { ConcurrentHashMap() }.put(message.key, message)
        if (previous == null) fresh.add(Occurred(type, message))
    }

    fun removeOnCache(type: Short, key: String) {
        alive[type]?.remove(key)
    }

    fun removeAllOnCache(type: Short) {
        alive.remove(type)
    }

    /** a domain's data server session ended */
    fun putDataServerDownWithTrigger(ip: String, port: Int) {
        val key = "$ip:$port"
        putOnCache(SystemEventConstants.DATASERVER_DOWN, EventMessageV2(key, key, mapOf("DataServer Address" to key)))
    }

    /** a domain's data server session started again */
    fun removeDataServerDown(ip: String, port: Int) = removeOnCache(SystemEventConstants.DATASERVER_DOWN, "$ip:$port")

    fun alive(): List<Occurred> =
        alive.flatMap { (type, events) -> events.values.map { Occurred(type, it) } }.sortedBy { it.event.time }

    /** the events that occurred since the last call */
    fun takeFresh(): List<Occurred> = generateSequence { fresh.poll() }.toList()
}
