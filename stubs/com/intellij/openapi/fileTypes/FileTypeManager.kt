// Stand-in for the host IDE's file types: a type accepts files by name.
package com.intellij.openapi.fileTypes

import com.intellij.openapi.vfs.VirtualFile

fun interface FileType {
  fun accepts(fileName: String): Boolean
}

object FileTypeManager {
  @JvmStatic fun getInstance() = this

  fun isFileOfType(file: VirtualFile, type: FileType) = type.accepts(file.name)
}
