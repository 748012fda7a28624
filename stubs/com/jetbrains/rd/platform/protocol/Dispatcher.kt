// Stand-in for the platform's protocol dispatcher.
package com.jetbrains.rd.platform.protocol

import java.util.concurrent.*

object RdDispatcher {
  val backgroundScheduler: Executor = ForkJoinPool.commonPool()
}

val Executor.asRdDispatcher get() = RdDispatcher
