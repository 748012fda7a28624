// Stand-in for the host IDE's lookup of a PSI file by path.
package com.intellij.clion.radler.core.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.nio.file.Path

fun findPsiFileFromPath(path: String, project: Project) = PsiManager(project).findFile(VirtualFile(Path.of(path).toAbsolutePath().normalize().toString()))
