// Stand-in for the protocol's lifetime: a coroutine scope, cancelled when the lifetime ends.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.*

class Lifetime {
  val coroutineScope = CoroutineScope(SupervisorJob())
  val isAlive get() = coroutineScope.isActive

  fun terminate() = coroutineScope.cancel()
}
