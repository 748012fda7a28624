// Stand-in for the C/C++ engine's clangd diagnostics, annotator util and pass factories.
package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.eclipse.lsp4j.*

class ClangDiagnostic(val message: String, val severity: HighlightSeverity, val source: String?, val code: String?, val range: Range,
                      val clangdFixits: List<CodeAction>, val clionFixits: List<Any>)

abstract class ClangAnnotatorUtil {
  abstract fun canAnnotate(project: Project, file: PsiFile): Boolean
  abstract fun canProvideSyntaxHighlighting(project: Project, file: PsiFile): Boolean
  abstract fun canSupportViaFrontendClangd(project: Project, file: PsiFile): Boolean
}

class ClangSyntaxHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, passId: Int) {
  init { registrar.registerTextEditorHighlightingPass(this, passId) }
}

class ClangErrorsAnnotatorPassFactory(registrar: TextEditorHighlightingPassRegistrar, passId: Int) {
  init { registrar.registerTextEditorHighlightingPass(this, passId) }
}

class OurClangTidyInspectionsViaClangdAnnotatorPassFactory(registrar: TextEditorHighlightingPassRegistrar, passId: Int) {
  init { registrar.registerTextEditorHighlightingPass(this, passId) }
}
