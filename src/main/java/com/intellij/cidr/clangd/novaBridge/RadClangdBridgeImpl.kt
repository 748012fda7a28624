/*
 * Configures the shared clangd integration for this IDE: which service kinds run, which
 * highlighting passes are registered, which files and diagnostics count, and which facade serves
 * each service kind. Diagnostics are cut down to warnings and errors that have a source. Errors
 * are then dropped when a file-not-found error appears under a missing or guessed compilation
 * command. Parameter hints, parameter info, navigation, completion and preprocessor matching all
 * report false, suppress actions are empty, and no unused-includes inspection is given.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInspection.SuppressIntentionAction
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.rider.cpp.core.projectModel.RadSupportedFileHelper
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.daemon.clang.ClangDiagnosticUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridgeInterface
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangErrorsAnnotatorPassFactory
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangSyntaxHighlightingPassFactory
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.OurClangTidyInspectionsViaClangdAnnotatorPassFactory
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerIdeFacadeImpl
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Obfuscator
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import com.jetbrains.cidr.lang.daemon.clang.tidy.CommonClangTidyUtil
import com.jetbrains.cidr.lang.inspections.ClazyInspection
import com.jetbrains.cidr.lang.inspections.OCInspectionBase
import com.jetbrains.cidr.lang.search.scopes.OCExplicitSourcesSearchScope
import com.jetbrains.cidr.lang.settings.FileExtensionPair

class RadClangdBridgeImpl : ClangdBridgeInterface {
  override val isClangdOnlyMode: Boolean
    get() = false

  override fun isClangdKindSupported(kind: ClangLanguageService.Kind): Boolean =
    when (kind) {
      ClangLanguageService.Kind.Clangd, ClangLanguageService.Kind.StatelessIndexer -> true
      // Indexer is refused here, even though createClangIdeFacade still maps it to
      // ClangIndexerIdeFacadeImpl.
      ClangLanguageService.Kind.Indexer -> false
    }

  /**
   * Each factory is only constructed with the registrar and the reparsing pass id; the instances
   * are not kept.
   */
  override fun registerAnnotatorPassFactories(registrar: TextEditorHighlightingPassRegistrar, reparsingPassId: Int) {
    ClangSyntaxHighlightingPassFactory(registrar, reparsingPassId)
    ClangErrorsAnnotatorPassFactory(registrar, reparsingPassId)
    OurClangTidyInspectionsViaClangdAnnotatorPassFactory(registrar, reparsingPassId)
  }

  /**
   * The project is not consulted, so every project gets the same default extensions.
   */
  override fun getFileExtensions(project: Project): List<FileExtensionPair> = CommonClangTidyUtil.getDefaultFileExtensions()

  override fun isSupported(vf: VirtualFile): Boolean = RadSupportedFileHelper.isSupportedFile(vf)

  /**
   * vf is ignored; a project with no ClangdSettings instance counts as not showing errors.
   */
  override fun isClangdShowErrors(project: Project, vf: VirtualFile?): Boolean {
    val settings = ClangdSettings.getInstance(project)
    return settings != null && settings.isClangdShowErrors
  }

  override fun filterDiagnostics(file: PsiFile,
                                 trustworthiness: Trustworthiness,
                                 diags: MutableList<ClangDiagnostic>
  ): List<ClangDiagnostic> {
    // Keeps only warnings and errors that have a source, so notes and other severities are gone
    // before the file-not-found check.
    val diagsWithoutNotes = diags.filter { it.source != null && (it.severity == HighlightSeverity.WARNING || it.severity == HighlightSeverity.ERROR) }
    val hasFileNotFoundErrors = diagsWithoutNotes.any { isFileNotFoundDiagnostic(it) }

    // Example: with a guessed command, [error pp_file_not_found, error E, warning W, note N]
    // becomes [warning W], and both errors are reported as suppressed. With a known, non-guessed
    // command, or with no file-not-found error, only N is removed.
    if (hasFileNotFoundErrors && (trustworthiness.hasNoCompilationCommand() || trustworthiness.isCompilationCommandGuessed)) {
      // The compilation command is missing or guessed: drop the errors and report them as suppressed.
      return diagsWithoutNotes.filter { diag ->
        if (diag.severity === HighlightSeverity.ERROR) {
          // Every error is reported and removed here, not only the file-not-found ones, while
          // warnings stay.
          ClangDiagnosticUtils.reportSuppressed(file, diag)
          return@filter false
        }
        return@filter true
      }
    }

    return diagsWithoutNotes
  }

  /**
   * Both this check and isHeaderFile decide by the file name alone.
   */
  override fun isSourceFile(vf: VirtualFile): Boolean = OCFileTypeHelpers.isSourceFile(vf.name)

  override fun isHeaderFile(vf: VirtualFile): Boolean = OCFileTypeHelpers.isHeaderFile(vf.name)

  override fun getParameterHints(project: Project): Boolean = false

  override fun setParameterHints(project: Project, enabled: Boolean) = Unit

  override fun getParameterInfo(): Boolean = false

  override fun getNavigation(): Boolean = false

  override fun getCompletion(): Boolean = false

  override fun getMatchPP(): Boolean = false

  override val clazyInspection: Class<out OCInspectionBase>
    get() = ClazyInspection::class.java

  override val unusedIncludesInspection: Class<out OCInspectionBase>?
    get() = null

  /**
   * Decides by explicit project sources as seen through the project file index.
   */
  override fun isInProjectSourcesOrLibraries(project: Project, vf: VirtualFile): Boolean {
    val projectFileIndex = ProjectRootManager.getInstance(project).fileIndex
    return OCExplicitSourcesSearchScope.isInExplicitProjectSources(projectFileIndex, vf)
  }

  override fun createSuppressActions(file: PsiFile, range: TextRange, warningName: String): List<SuppressIntentionAction>
    = emptyList()

  /**
   * Only the Indexer kind gets ClangIndexerIdeFacadeImpl; Clangd and StatelessIndexer get
   * RadClangIdeFacadeImpl.
   */
  override fun createClangIdeFacade(descriptor: String, forKind: ClangLanguageService.Kind): ClangIdeFacade
    = if (forKind == ClangLanguageService.Kind.Indexer) ClangIndexerIdeFacadeImpl(descriptor) else RadClangIdeFacadeImpl(descriptor)

  override fun createObfuscator(): Obfuscator = RadMockObfuscator()
}

/**
 * clang's file-not-found diagnostic, or a variant of it.
 */
private fun isFileNotFoundDiagnostic(diag: ClangDiagnostic): Boolean = diag.code?.startsWith("pp_file_not_found") == true
