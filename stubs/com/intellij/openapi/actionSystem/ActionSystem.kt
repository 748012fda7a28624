// Stand-in for the host IDE's action ids, data contexts and data keys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.rider.editors.Editor

object IdeActions {
  const val ACTION_QUICK_JAVADOC = "QuickJavaDoc"
  const val ACTION_EDITOR_ENTER = "EditorEnter"
  const val ACTION_PARAMETER_INFO = "ParameterInfo"
  const val ACTION_COMMENT_LINE = "CommentByLineComment"
}

fun interface DataContext {
  fun getData(dataId: String): Any?
}

class DataKey<T>(private val name: String) {
  fun getData(dataContext: DataContext) = dataContext.getData(name) as T?
}

object CommonDataKeys {
  val EDITOR = DataKey<Editor>("editor")
  val PROJECT = DataKey<Project>("project")
  val PSI_FILE = DataKey<PsiFile>("psi.File")
}
