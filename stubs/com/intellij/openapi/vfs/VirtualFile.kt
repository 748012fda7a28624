// Stand-in for the host IDE's virtual files: a local path.
package com.intellij.openapi.vfs

import java.io.File

interface VirtualFileWithId

data class VirtualFile(val path: String) : VirtualFileWithId {
  val name: String get() = File(path).name
  val isValid get() = File(path).isFile
}
