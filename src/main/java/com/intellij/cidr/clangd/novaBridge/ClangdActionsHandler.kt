package com.intellij.cidr.clangd.novaBridge

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.getApplication
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.services.RdActionsSupport

/**
 * Contains methods to determine whether an action should be handled by Clangd library
 */
object ClangdActionsHandler {
  /**
   * IDs of actions that may be handled by Clangd library
   */
  private val mayWorkViaClangdActionIds = setOf(
    IdeActions.ACTION_QUICK_JAVADOC,
    IdeActions.ACTION_EDITOR_ENTER,
    IdeActions.ACTION_PARAMETER_INFO,
    IdeActions.ACTION_COMMENT_LINE
  )

  /**
   * Determines whether a backend action of the given [psiFile] with the given ID should be handled by Clangd library
   */
  fun shouldHandleBackendAction(backendActionId: String, psiFile: PsiFile): Boolean {
    // Backend action IDs are mapped to their frontend IDs first, because the allowed set holds
    // frontend IDs only.
    val frontendActionId = RdActionsSupport.getInstance().getFrontendActionId(backendActionId)
    return frontendActionId in mayWorkViaClangdActionIds && shouldSupportViaClangd(psiFile)
  }

  /**
   * Determines whether a frontend action with the given ID should be handled by Clangd library
   */
  fun shouldHandleFrontendAction(frontendActionId: String, dataContext: DataContext): Boolean {
    // The cheap set lookup runs before the read action and the file lookup, so most actions return
    // early without touching PSI.
    if (frontendActionId !in mayWorkViaClangdActionIds)
      return false

    val project = dataContext.getProject()
    // Resolving the PSI file from an editor document needs read access, so the lookup runs inside
    // a read action.
    val psiFile: PsiFile? = getApplication().runReadAction<PsiFile?> { getPsiFile(dataContext) }

    return project != null && psiFile != null && shouldSupportViaClangd(psiFile)
  }

  private fun getPsiFile(dataContext: DataContext): PsiFile? {
    val editor = CommonDataKeys.EDITOR.getData(dataContext)
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    // Only an editor bound to a text control ID, with a known project, is resolved through its
    // document; otherwise the PSI file from the data context is used.
    return if (editor != null && editor.getTextControlId() != null && project != null) {
      PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
    } else {
      CommonDataKeys.PSI_FILE.getData(dataContext)
    }
  }
}
