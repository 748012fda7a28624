/*
 * Answers the backend's requests for clangd diagnostics of a file and marks the model as
 * available. extensionCreated binds the getClangdErrors call to a suspend handler on
 * Dispatchers.Default. It also subscribes a restart listener to clangd settings changes for the
 * lifetime's coroutine scope. A request resolves the path to a PSI file and checks that clangd is
 * on and showing errors for it. It then gets or starts the language service and waits for the file
 * to be parsed and its diagnostics to complete. The diagnostics are filtered and turned into
 * offset ranges, messages carrying a fix count, and one of three severities.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.clion.radler.core.psi.findPsiFileFromPath
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.setSuspend
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.daemon.clang.ClangDiagnosticUtils
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangFileFacade
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettingsListener
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RadClangdErrorResult
import com.jetbrains.rider.model.RadClangdErrorsModel
import com.jetbrains.rider.model.RadClangdRange
import com.jetbrains.rider.model.RadClangdSeverity
import kotlinx.coroutines.Dispatchers

class RadClangdExtListener : SolutionExtListener<RadClangdErrorsModel> {
  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: RadClangdErrorsModel) {

    val project = session.project
    model.getClangdErrors.setSuspend(Dispatchers.Default) { _, filePath ->
      getClangdErrors(project, filePath)
    }

    project.messageBus.connect(lifetime.coroutineScope).subscribe(ClangdSettingsListener.TOPIC, ClangdRestartDaemonListener(project))

    // Set only after the handler and the listener are in place.
    model.isAvailable.set(true)
  }

  private suspend fun getClangdErrors(project: Project, filePath: String): List<RadClangdErrorResult> {
    // An unknown path, or a file with no virtual file, returns an empty list, which reads the same
    // as a file with no diagnostics.
    val file = findPsiFileFromPath(filePath, project) ?: return emptyList()
    val vf = file.virtualFile ?: return emptyList()

    if (!ClangUtils.isClangdOn(project) || !ClangdBridge.isClangdShowErrors(project, vf)) return emptyList()

    val ciderService = ClangLanguageServiceProvider.getOrStart(project) ?: return emptyList()
    // The document is fetched under a read action because this runs on a background dispatcher.
    val fileDocument = readAction { file.fileDocument }
    val fileFacade = ciderService.clangIdeFacade.getFileFacade(vf, fileDocument)

    return ciderService.computeWithOpenedAndParsed(vf) { response: ClangParseResponse? ->
      if (response == null) {
        emptyList()
      } else {
        // Blocks until the diagnostics future completes; a null result counts as no diagnostics.
        val diagnostics = ClangUtils.waitForClangFuture(response.getDiagnostics()) ?: emptyList()
        convert(fileFacade, file, response.trustworthiness, diagnostics)
      }
    }
  }

  private fun convert(facade: ClangFileFacade, file: PsiFile, trustworthiness: Trustworthiness, diagnostics: List<ClangDiagnostic>): List<RadClangdErrorResult> {
    // Filtering uses the parse's trustworthiness, so one file can give different results depending
    // on how reliable its parse is.
    val filteredDiagnostics = ClangDiagnosticUtils.filterDiagnostics(file, trustworthiness, diagnostics)

    // Diagnostics for which no text range can be built are dropped instead of being sent with a
    // guessed range.
    return filteredDiagnostics.mapNotNull { diagnostic ->
      val range = ClangDiagnosticUtils.createClangTextRange(diagnostic, facade) ?: return@mapNotNull null

      val diagnosticRange = RadClangdRange(range.startOffset, range.endOffset)
      // Fixes from both sources are counted together, e.g. 1 clangd fix plus 2 CLion fixes gives
      // "(3 fixes available)".
      val message = prepareMessage(diagnostic.message, diagnostic.clangdFixits.size + diagnostic.clionFixits.size)
      val severity = diagnostic.severity.toSeverity()

      RadClangdErrorResult(message, diagnosticRange, severity)
    }
  }
}

/**
 * Example: fixCount 0 returns the message unchanged, 1 appends "(fix available)", and 4 appends
 * "(4 fixes available)".
 */
private fun prepareMessage(message: String, fixCount: Int): String = when (fixCount) {
  0 -> message
  1 -> "$message (fix available)"
  else -> "$message ($fixCount fixes available)"
}

/**
 * Every severity other than ERROR and WARNING, including weak warnings, is reported as Info.
 */
private fun HighlightSeverity.toSeverity(): RadClangdSeverity = when (this) {
  HighlightSeverity.ERROR -> RadClangdSeverity.Error
  HighlightSeverity.WARNING -> RadClangdSeverity.Warning
  else -> RadClangdSeverity.Info
}
