// Stand-in for the C/C++ engine's clangd facades: the project model, a file's positions, the obfuscator.
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.Document
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.workspace.*
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.Position

interface ClangIdeFacade {
  fun getResolveConfigurationAndKindForFile(project: Project, vf: VirtualFile): Pair<OCResolveConfiguration?, OCLanguageKind?>
  fun getResolveInfoForFile(project: Project, vf: VirtualFile): CompletableFuture<ClangUtils.ResolveInfo?>
  fun getFileFacade(vf: VirtualFile, document: Document) = ClangFileFacade(document)
}

open class ClangIdeFacadeImpl(val descriptor: String) : ClangIdeFacade {
  override fun getResolveConfigurationAndKindForFile(project: Project, vf: VirtualFile): Pair<OCResolveConfiguration?, OCLanguageKind?> {
    val configuration = OCResolveConfigurations.getPreselectedConfiguration(vf, project)
    return Pair(configuration, configuration?.getDeclaredLanguageKind(vf))
  }

  override fun getResolveInfoForFile(project: Project, vf: VirtualFile): CompletableFuture<ClangUtils.ResolveInfo?> {
    val configurationAndKind = getResolveConfigurationAndKindForFile(project, vf)
    val configuration = configurationAndKind.first
    val kind = configurationAndKind.second
    return CompletableFuture.completedFuture(if (configuration == null || kind == null) null
                                             else ClangUtils.ResolveInfo(configuration, vf, kind, configuration.getDeclaredLanguageKind(vf) == null))
  }
}

class ClangIndexerIdeFacadeImpl(descriptor: String) : ClangIdeFacadeImpl(descriptor)

class ClangFileFacade(private val document: Document) {
  fun getOffset(position: Position) =
    if (position.line >= document.lineCount) null
    else (document.getLineStartOffset(position.line) + position.character).takeIf { it <= document.text.length }
}

class ClangUrlConverter

interface Obfuscator {
  fun obfuscate(cppText: String): String
  fun obfuscatePath(path: String): String
  fun obfuscateCommandLine(commandLine: List<String>): List<String>
}

class Trustworthiness(private val resolveInfo: ClangUtils.ResolveInfo?) {
  val isCompilationCommandGuessed get() = resolveInfo?.isCompilationCommandGuessed == true

  fun hasNoCompilationCommand() = resolveInfo == null
}
