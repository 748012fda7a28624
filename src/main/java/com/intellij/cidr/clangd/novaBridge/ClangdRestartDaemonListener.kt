/*
 * Listens for clangd settings changes in a project, namely the show-errors flag and the clang
 * flags, and on either one asks the backend daemon to invalidate everything it holds.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettingsListener
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel

internal class ClangdRestartDaemonListener(private val project: Project) : ClangdSettingsListener {
  override fun onClangdShowErrorsChanged(value: Boolean) {
    invalidateBackendDaemon()
  }

  override fun onClangFlagsChanged(warnings: String) {
    invalidateBackendDaemon()
  }

  /**
   * runInEdt runs at once when already on the EDT and otherwise schedules the firing, so the
   * listener may be called from any thread.
   */
  private fun invalidateBackendDaemon() = runInEdt {
    getProtocolModel(getFrontendProjectSession(project)).daemon.invalidateAll.fire()
  }
}
