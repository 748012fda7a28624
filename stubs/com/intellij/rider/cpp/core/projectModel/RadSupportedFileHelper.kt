// Stand-in for the host IDE's supported file check: a valid C/C++ source or header.
package com.intellij.rider.cpp.core.projectModel

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCFileTypeHelpers

object RadSupportedFileHelper {
  fun isSupportedFile(vf: VirtualFile) = vf.isValid && (OCFileTypeHelpers.isSourceFile(vf.name) || OCFileTypeHelpers.isHeaderFile(vf.name))
}
