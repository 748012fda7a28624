/*
 * Supplies clangd with the resolve configuration, language kind and resolve info of a file.
 * Invalid or unsupported files get a pair of nulls. Otherwise the configuration comes from the
 * resolve-configuration provider or its fallback, and the kind comes from that configuration, else
 * from the file's PSI. Resolve info is looked up for the file that getRootFile returns, not for
 * the file itself.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.clion.radler.core.projectmodel.RadResolveConfigurationProvider
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.rider.cpp.core.projectModel.RadSupportedFileHelper
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacadeImpl
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculatorBase
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.concurrent.CompletableFuture

open class RadClangIdeFacadeImpl(descriptor: String) : ClangIdeFacadeImpl(descriptor) {
  override fun getResolveConfigurationAndKindForFile(project: Project,
                                                     vf: VirtualFile): Pair<OCResolveConfiguration?, OCLanguageKind?> {
    return if (!vf.isValid || !RadSupportedFileHelper.isSupportedFile(vf)) {
      Pair(null, null)
    }
    else {
      val config = RadResolveConfigurationProvider.Util.getResolveConfigurationOrFallback(project, vf)
      var kind: OCLanguageKind? = config?.getDeclaredLanguageKind(vf)
      // The PSI is consulted when there is no configuration or it declares no kind for the file; a
      // configuration without a kind is still kept in the pair, and the kind may stay null if the
      // PSI gives none.
      if (config == null || kind == null) kind = getLanguageKindFromPsi(project, vf)

      Pair(config, kind)
    }
  }

  override fun getResolveInfoForFile(project: Project,
                                     vf: VirtualFile): CompletableFuture<ClangUtils.ResolveInfo?> {
    val rootFile = getRootFile(project, vf)
    // With no root file, the future completes at once with null and the superclass is not called.
    return if (rootFile == null)
      CompletableFuture.completedFuture(null)
    else
      super.getResolveInfoForFile(project, rootFile)
  }

  private fun getLanguageKindFromPsi(project: Project, vf: VirtualFile): OCLanguageKind? {
    // Finding the PSI file needs a read action; a file with no PSI gives a null kind.
    val file = runReadAction { PsiManager.getInstance(project).findFile(vf) } ?: return null
    return OCLanguageKindCalculatorBase.tryPsiFile(file)
  }
}
