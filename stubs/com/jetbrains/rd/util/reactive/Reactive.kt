// Stand-in for the protocol's signal, property, map and call.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.*

class Signal {
  val handlers = CopyOnWriteArrayList<() -> Unit>()
}

fun Signal.fire() = handlers.forEach { it() }

class Property<T>(@Volatile var value: T) {
  /**
   * Only stores the value; rd's property also notifies its subscribers when the value changes.
   */
  fun set(newValue: T) {
    value = newValue
  }
}

class RdMap<K : Any, V : Any> : ConcurrentHashMap<K, V>() {
  private val handlers = CopyOnWriteArrayList<(Map.Entry<K, V>) -> Unit>()

  fun adviseOn(lifetime: Lifetime, scheduler: Executor, handler: (Map.Entry<K, V>) -> Unit) =
    handlers.add { event -> scheduler.execute { if (lifetime.isAlive) handler(event) } }

  override fun put(key: K, value: V) = super.put(key, value).also { handlers.forEach { it(SimpleEntry(key, value)) } }
}

class RdCall<Req, Res> {
  var handler: (suspend (Req) -> Res)? = null

  suspend fun call(request: Req) = handler!!(request)
}
