// Stand-in for the C/C++ engine's clang utilities.
package com.jetbrains.cidr.lang.daemon.clang

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.*
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.concurrent.*
import java.util.logging.Logger

object ClangUtils {
  class ResolveInfo(val configuration: OCResolveConfiguration, val rootFile: VirtualFile, val kind: OCLanguageKind, val isCompilationCommandGuessed: Boolean)

  fun isClangdOn(project: Project) = ClangdSettings.getInstance(project)?.isClangdOn == true

  fun <T> waitForClangFuture(future: Future<T>) = runCatching { future.get(30, TimeUnit.SECONDS) }.getOrNull()
}

object ClangDiagnosticUtils {
  fun filterDiagnostics(file: PsiFile, trustworthiness: Trustworthiness, diags: List<ClangDiagnostic>) =
    ClangdBridge.filterDiagnostics(file, trustworthiness, diags.toMutableList())

  fun createClangTextRange(diag: ClangDiagnostic, facade: ClangFileFacade): TextRange? {
    return TextRange(facade.getOffset(diag.range.start) ?: return null, facade.getOffset(diag.range.end) ?: return null)
  }

  fun reportSuppressed(file: PsiFile, diag: ClangDiagnostic) = Logger.getLogger("clangd").info("Suppressed in ${file.virtualFile.path}: ${diag.message}")
}
