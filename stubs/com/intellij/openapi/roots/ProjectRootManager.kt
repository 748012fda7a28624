// Stand-in for the host IDE's project roots: the project's content is its directory.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class ProjectFileIndex(private val project: Project) {
  fun isInContent(vf: VirtualFile) = Path.of(vf.path).startsWith(project.basePath)
}

class ProjectRootManager(project: Project) {
  val fileIndex = ProjectFileIndex(project)

  companion object {
    // A new instance per call, unlike IntelliJ's project service.
    fun getInstance(project: Project) = ProjectRootManager(project)
  }
}
