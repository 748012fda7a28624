/*
 * Asks the clangd language service to reparse a file whenever the backend updates the root
 * recorded for the editor showing it, and looks up a file's root from that same editor-to-root
 * map. The listener subscribes to the map on the protocol's background scheduler and launches one
 * coroutine per change within the extension lifetime. Each coroutine resolves the editor's virtual
 * file inside a read action before notifying the service.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.clion.radler.core.psi.findPsiFileFromPath
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rider.editors.getEditor
import com.jetbrains.rider.model.RadEditorContextModel

class RadClangdEditorContextExtListener : SolutionExtListener<RadEditorContextModel> {
  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: RadEditorContextModel) {

    // Only the event key, the editor's text control id, is used, so the new root value itself is
    // ignored and the service works out what to reparse.
    model.editorToRoot.adviseOn(lifetime, model.protocolOrThrow.scheduler.asRdDispatcher.backgroundScheduler) { event ->

      lifetime.launch {
        notifyEditorToRootEvent(event.key, session.project)
      }
    }
  }

  private suspend fun notifyEditorToRootEvent(textControlId: TextControlId, project: Project) {
    // A null service ends the call, so no reparse is requested.
    val ciderService = ClangLanguageServiceProvider.getIfStarted(project) ?: return
    readAction {
      getEditor(textControlId, project)?.virtualFile?.let {
        ciderService.notifyReparseRequired(it)
      }
    }
  }
}

/**
 * The root that the backend gave for an open editor of [vf]; else [vf] itself when it is a source file.
 */
fun getRootFile(project: Project, vf: VirtualFile?): VirtualFile? {
  if (vf == null) return null
  val editorToRoot = getProtocolModel(getFrontendProjectSession(project)).radEditorContextModel.editorToRoot
  // Entries whose editor is gone or shows another file are skipped; if several editors show vf,
  // the first matching entry's root wins.
  val rootPath = editorToRoot.entries.firstOrNull { getEditor(it.key, project)?.virtualFile == vf }?.value
  // A root path that resolves to no PSI file falls through to the source-file check below.
  rootPath?.let { findPsiFileFromPath(it, project)?.virtualFile }?.let { return it }
  return if (OCFileTypeHelpers.isSourceFile(vf.name)) vf else null
}
