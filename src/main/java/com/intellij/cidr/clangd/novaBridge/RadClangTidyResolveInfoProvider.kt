/*
 * Gives clang-tidy the resolve info for a file and tells whether the file lies in project sources.
 * Resolve info is built for the file that getRootFile returns, using its preselected
 * configuration, and is null when either of them is missing.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.daemon.OCFileScopeProvider
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyResolveInfoProvider
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations

class RadClangTidyResolveInfoProvider: ClangTidyResolveInfoProvider() {
  override fun getResolveInfo(file: PsiFile, project: Project): ClangUtils.ResolveInfo? {
    val vf = file.virtualFile
    val rootFile = getRootFile(project, vf) ?: return null
    val configuration = OCResolveConfigurations.getPreselectedConfiguration(rootFile, project) ?: return null
    var kind = configuration.getDeclaredLanguageKind(rootFile)
    // A configuration that declares no kind for the root file defaults to C++.
    if (kind == null) {
      kind = CLanguageKind.CPP
    }

    return ClangUtils.ResolveInfo(configuration, rootFile, kind, false)
  }

  override fun isInProjectSources(file: PsiFile): Boolean {
    // The project source lookup runs inside a read action.
    return runReadAction {
      val project = file.project
      val vf = file.virtualFile

      return@runReadAction OCFileScopeProvider.getProjectSourceLocationKind(project, vf).isInProject()
    }
  }
}
