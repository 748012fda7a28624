// Stand-in for the host IDE's pass registrar: it keeps each factory with its pass id.
package com.intellij.codeHighlighting

class TextEditorHighlightingPassRegistrar {
  val factories = mutableMapOf<Any, Int>()

  fun registerTextEditorHighlightingPass(factory: Any, passId: Int) = factories.put(factory, passId)
}
