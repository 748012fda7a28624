// Stand-in for the host IDE's lookup elements.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertHandler

open class LookupElement(val lookupString: String)

class LookupElementBuilder(val lookupObject: Any, lookupString: String, val insertHandler: InsertHandler<LookupElement>?) : LookupElement(lookupString) {
  fun withInsertHandler(handler: InsertHandler<LookupElement>) = LookupElementBuilder(lookupObject, lookupString, handler)

  companion object {
    @JvmStatic fun create(lookupObject: Any, lookupString: String) = LookupElementBuilder(lookupObject, lookupString, null)
  }
}
