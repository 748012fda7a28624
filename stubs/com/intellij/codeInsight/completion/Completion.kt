// Stand-in for the host IDE's completion: parameters at a caret, and a result set that keeps what it is given.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiFile

enum class CompletionType { BASIC, SMART }

class CompletionParameters(val originalFile: PsiFile, val offset: Int, val completionType: CompletionType, val invocationCount: Int) {
  /**
   * The file itself, not IntelliJ's caret element.
   */
  val position get() = originalFile
}

class CompletionResultSet {
  val elements = mutableListOf<LookupElement>()
  val advertisements = mutableListOf<String>()

  fun addElement(element: LookupElement) {
    elements += element
  }

  fun addLookupAdvertisement(text: String) {
    advertisements += text
  }
}

class CompletionInitializationContext

class InsertionContext

fun interface InsertHandler<T : LookupElement> {
  fun handleInsert(context: InsertionContext, item: T)
}
