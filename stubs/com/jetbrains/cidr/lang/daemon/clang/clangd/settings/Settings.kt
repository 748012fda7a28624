// Stand-in for the C/C++ engine's clangd settings: a change of errors shown or of the clang flags is published.
package com.jetbrains.cidr.lang.daemon.clang.clangd.settings

import com.intellij.openapi.project.*

interface ClangdSettingsListener {
  fun onClangdShowErrorsChanged(value: Boolean)
  fun onClangFlagsChanged(warnings: String)

  companion object {
    val TOPIC = Topic(ClangdSettingsListener::class.java)
  }
}

class ClangdSettings(project: Project) {
  private val publisher = project.messageBus.syncPublisher(ClangdSettingsListener.TOPIC)
  var isClangdOn = true
  var isClangdShowErrors = true
    set(value) {
      if (field != value) { field = value; publisher.onClangdShowErrorsChanged(value) }
    }
  var clangFlags = ""
    set(value) {
      if (field != value) { field = value; publisher.onClangFlagsChanged(value) }
    }

  companion object {
    fun getInstance(project: Project): ClangdSettings? = project.service { ClangdSettings(project) }
  }
}
