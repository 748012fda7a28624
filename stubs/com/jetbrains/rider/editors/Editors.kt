// Stand-in for the host IDE's editors: each one opened on a file gets a text control id.
package com.jetbrains.rider.editors

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.Document
import com.jetbrains.rd.ide.model.TextControlId
import java.util.concurrent.CopyOnWriteArrayList

class Editor(val project: Project, val virtualFile: VirtualFile, val id: TextControlId) {
  val document get() = Document(virtualFile)
}

private val editors = CopyOnWriteArrayList<Editor>()

fun openEditor(project: Project, vf: VirtualFile) = Editor(project, vf, TextControlId(editors.size)).also(editors::add)

fun getEditor(id: TextControlId, project: Project) = editors.firstOrNull { it.id == id && it.project == project }
