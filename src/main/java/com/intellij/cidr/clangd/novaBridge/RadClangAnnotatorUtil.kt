/*
 * Decides, for a project and file, whether the clangd annotators may run. Annotation waits only
 * for the project's initial cache update. Syntax highlighting and frontend clangd support both use
 * the top-level shouldSupportViaClangd check, and its PsiFile overload delegates to the same
 * check.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.clion.radler.core.protocol.RadCacheState
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.rider.cpp.core.projectModel.RadSupportedFileHelper
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangAnnotatorUtil

class RadClangAnnotatorUtil : ClangAnnotatorUtil() {
  override fun canAnnotate(project: Project, file: PsiFile): Boolean = symbolsLoaded(project)
  override fun canProvideSyntaxHighlighting(project: Project, file: PsiFile): Boolean = shouldSupportViaClangd(project, file.virtualFile)
  override fun canSupportViaFrontendClangd(project: Project, file: PsiFile): Boolean = shouldSupportViaClangd(project, file.virtualFile)

  /**
   * False until RadCacheState reports the initial update finished, so annotation is skipped while
   * the cache is first being built.
   */
  private fun symbolsLoaded(project: Project) = RadCacheState.getInstance(project).isInitialUpdateFinished()
}

/**
 * A file goes through clangd when it is valid, clangd is on for the project and the file is a supported one.
 */
fun shouldSupportViaClangd(project: Project, vf: VirtualFile?): Boolean =
  vf != null && vf.isValid && ClangUtils.isClangdOn(project) && RadSupportedFileHelper.isSupportedFile(vf)

/**
 * Takes the project from the PsiFile; a file with no virtual file gives false.
 */
fun shouldSupportViaClangd(file: PsiFile): Boolean = shouldSupportViaClangd(file.project, file.virtualFile)
