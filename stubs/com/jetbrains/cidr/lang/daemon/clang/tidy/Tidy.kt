// Stand-in for the C/C++ engine's clang-tidy types.
package com.jetbrains.cidr.lang.daemon.clang.tidy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.settings.FileExtensionPair

object CommonClangTidyUtil {
  fun getDefaultFileExtensions() = listOf(FileExtensionPair("cpp", "h"))
}

abstract class ClangTidyResolveInfoProvider {
  abstract fun getResolveInfo(file: PsiFile, project: Project): ClangUtils.ResolveInfo?
  abstract fun isInProjectSources(file: PsiFile): Boolean
}
