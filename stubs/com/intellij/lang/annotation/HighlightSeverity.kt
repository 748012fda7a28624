// Stand-in for the host IDE's highlight severities: shared constants.
package com.intellij.lang.annotation

class HighlightSeverity private constructor() {
  companion object {
    val ERROR = HighlightSeverity()
    val WARNING = HighlightSeverity()
    val WEAK_WARNING = HighlightSeverity()
    val INFORMATION = HighlightSeverity()
  }
}
