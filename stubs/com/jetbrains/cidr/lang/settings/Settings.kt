// Stand-in for the C/C++ engine's settings.
package com.jetbrains.cidr.lang.settings

class FileExtensionPair(val sourceExtension: String, val headerExtension: String)

class OCCodeInsightSettings {
  @JvmField var ALLOW_IMPORT_IN_COMPLETION = true

  companion object {
    private val instance = OCCodeInsightSettings()

    @JvmStatic fun getInstance() = instance
  }
}
