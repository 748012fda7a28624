// Stand-in for the host IDE's PSI: a file of a project, and its document.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

interface PsiElement

class PsiFile(val project: Project, val virtualFile: VirtualFile) : PsiElement {
  /**
   * Rereads the file from disk on each access, unlike the platform's single cached in-memory
   * document.
   */
  val fileDocument get() = Document(virtualFile)
}

class PsiManager(private val project: Project) {
  fun findFile(vf: VirtualFile) = if (vf.isValid) PsiFile(project, vf) else null

  companion object {
    fun getInstance(project: Project) = PsiManager(project)
  }
}

class PsiDocumentManager(private val project: Project) {
  fun getPsiFile(document: Document) = PsiManager(project).findFile(document.file)

  companion object {
    fun getInstance(project: Project) = PsiDocumentManager(project)
  }
}

class Document(val file: VirtualFile) {
  val text = File(file.path).readText()
  private val lineStarts = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }
  val lineCount get() = lineStarts.size

  fun getLineStartOffset(line: Int) = lineStarts[line]

  fun getLineNumber(offset: Int) = lineStarts.indexOfLast { it <= offset }
}
