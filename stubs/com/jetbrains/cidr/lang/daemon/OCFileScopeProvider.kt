// Stand-in for the C/C++ engine's file scope: the project's files lie under its directory.
package com.jetbrains.cidr.lang.daemon

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile

class SourceLocationKind(private val inProject: Boolean) {
  fun isInProject() = inProject
}

object OCFileScopeProvider {
  fun getProjectSourceLocationKind(project: Project, vf: VirtualFile) = SourceLocationKind(ProjectRootManager.getInstance(project).fileIndex.isInContent(vf))
}
