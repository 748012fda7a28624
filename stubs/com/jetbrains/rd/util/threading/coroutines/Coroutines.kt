// Stand-in for the protocol's coroutine helper.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.*

fun Lifetime.launch(block: suspend CoroutineScope.() -> Unit) = coroutineScope.launch(block = block)
