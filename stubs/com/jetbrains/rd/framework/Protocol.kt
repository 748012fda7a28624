// Stand-in for the protocol framework: one protocol, scheduled on the AWT event thread.
package com.jetbrains.rd.framework

import java.awt.EventQueue
import java.util.concurrent.Executor

interface IRdDynamic

object Protocol {
  val scheduler = Executor(EventQueue::invokeLater)
}

val IRdDynamic.protocolOrThrow get() = Protocol
