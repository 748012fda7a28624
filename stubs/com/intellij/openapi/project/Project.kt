// Stand-in for the host IDE's project: a directory, its message bus and its services.
package com.intellij.openapi.project

import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.*

class Project(val basePath: String) {
  val messageBus = MessageBus()
  val services = HashMap<Class<*>, Any>()

  inline fun <reified T : Any> service(make: () -> T): T = synchronized(services) { services.getOrPut(T::class.java, make) as T }
}

class Topic<L>(val listenerClass: Class<L>)

class MessageBus {
  private val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(scope: CoroutineScope) = Connection(scope)

  fun <L> syncPublisher(topic: Topic<L>): L =
    topic.listenerClass.cast(Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      subscriptions.filter { it.first == topic }.forEach { method.invoke(it.second, *args) }
    })

  inner class Connection(private val scope: CoroutineScope) {
    fun <L : Any> subscribe(topic: Topic<L>, listener: L) {
      val subscription = topic to listener
      subscriptions += subscription
      scope.coroutineContext.job.invokeOnCompletion { subscriptions -= subscription }
    }
  }
}
