// Stand-in for the host IDE's resolve configuration provider.
package com.intellij.clion.radler.core.projectmodel

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.*

interface RadResolveConfigurationProvider {
  object Util {
    fun getResolveConfigurationOrFallback(project: Project, vf: VirtualFile) =
      OCResolveConfigurations.getPreselectedConfiguration(vf, project) ?: OCWorkspace.getInstance(project).configurations.firstOrNull()
  }
}
