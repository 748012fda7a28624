// Stand-in for the host IDE's C++ file types.
package com.jetbrains.rider.cpp.fileType

import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.cidr.lang.OCFileTypeHelpers

object CppSourceFileType : FileType by FileType(OCFileTypeHelpers::isSourceFile)

object CppHeaderFileType : FileType by FileType(OCFileTypeHelpers::isHeaderFile)
