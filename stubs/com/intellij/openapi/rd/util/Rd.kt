// Stand-in for the host IDE's protocol helper: a call answered by a suspending handler.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.RdCall
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

fun <Req, Res> RdCall<Req, Res>.setSuspend(context: CoroutineContext, handler: suspend (Lifetime, Req) -> Res) {
  this.handler = { request -> withContext(context) { handler(Lifetime(), request) } }
}
