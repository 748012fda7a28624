// Stand-ins for the host IDE's value types.
package com.intellij.openapi.util

class TextRange(val startOffset: Int, val endOffset: Int)

class Pair<A, B>(@JvmField val first: A, @JvmField val second: B)

object NlsContexts {
  annotation class PopupAdvertisement
}
