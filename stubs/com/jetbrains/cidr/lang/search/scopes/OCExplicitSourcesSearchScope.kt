// Stand-in for the C/C++ engine's explicit sources: the project's content.
package com.jetbrains.cidr.lang.search.scopes

import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile

object OCExplicitSourcesSearchScope {
  fun isInExplicitProjectSources(fileIndex: ProjectFileIndex, vf: VirtualFile) = fileIndex.isInContent(vf)
}
