// Stand-in for the frontend's action support: the frontend id that the backend registered for its action.
package com.jetbrains.rdclient.services

import java.util.concurrent.ConcurrentHashMap

class RdActionsSupport {
  val frontendActionIds = ConcurrentHashMap<String, String>()

  fun getFrontendActionId(backendActionId: String) = frontendActionIds[backendActionId]

  companion object {
    private val instance = RdActionsSupport()

    fun getInstance() = instance
  }
}
