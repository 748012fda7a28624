// Stand-in for the host IDE's threading: read actions run at once; runInEdt runs on the AWT event thread.
package com.intellij.openapi.application

import java.awt.EventQueue

/**
 * Runs at once with no read lock, unlike IntelliJ.
 */
fun <T> runReadAction(block: () -> T) = block()

suspend fun <T> readAction(block: () -> T) = block()

fun runInEdt(block: () -> Unit) = if (EventQueue.isDispatchThread()) block() else EventQueue.invokeLater(block)

object Application {
  fun <T> runReadAction(block: () -> T) = block()
}
