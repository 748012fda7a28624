// Stand-in for the host IDE's cache state.
package com.intellij.clion.radler.core.protocol

import com.intellij.openapi.project.Project

class RadCacheState {
  @Volatile var initialUpdateFinished = false

  fun isInitialUpdateFinished() = initialUpdateFinished

  companion object {
    fun getInstance(project: Project) = project.service { RadCacheState() }
  }
}
