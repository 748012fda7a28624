// Stand-in for the C/C++ engine's project model: one configuration that declares each file of compile_commands.json.
package com.jetbrains.cidr.lang.workspace

import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.*
import java.io.File
import java.nio.file.Path

class OCResolveConfiguration(private val languageKinds: Map<VirtualFile, OCLanguageKind>) {
  fun getDeclaredLanguageKind(vf: VirtualFile) = languageKinds[vf]
}

class OCWorkspace(val configurations: List<OCResolveConfiguration>) {
  fun getConfigurationsForFile(vf: VirtualFile) = configurations.filter { it.getDeclaredLanguageKind(vf) != null }

  companion object {
    @JvmStatic fun getInstance(project: Project) = project.service {
      val commands = File(project.basePath, "compile_commands.json")
      OCWorkspace(if (!commands.isFile) emptyList() else listOf(OCResolveConfiguration(
        JsonParser.parseString(commands.readText()).asJsonArray.map { it.asJsonObject }.associate {
          val path = Path.of(it["directory"].asString).resolve(it["file"].asString).normalize().toString()
          VirtualFile(path) to if (path.endsWith(".c")) CLanguageKind.C else CLanguageKind.CPP
        })))
    }
  }
}

object OCResolveConfigurations {
  fun getPreselectedConfiguration(vf: VirtualFile, project: Project) = OCWorkspace.getInstance(project).getConfigurationsForFile(vf).firstOrNull()

  @JvmStatic fun findPreselectedOrSuitableConfiguration(project: Project, configurations: List<OCResolveConfiguration>) =
    Pair(configurations.firstOrNull(), configurations)
}

object OCLanguageKindCalculatorBase {
  fun tryPsiFile(file: PsiFile) = when {
    file.virtualFile.name.endsWith(".c") -> CLanguageKind.C
    OCFileTypeHelpers.isSourceFile(file.virtualFile.name) || OCFileTypeHelpers.isHeaderFile(file.virtualFile.name) -> CLanguageKind.CPP
    else -> null
  }
}
