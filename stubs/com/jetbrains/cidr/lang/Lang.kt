// Stand-in for the C/C++ engine's file types and language kinds.
package com.jetbrains.cidr.lang

object OCFileTypeHelpers {
  fun isSourceFile(fileName: String) = fileName.substringAfterLast('.', "") in setOf("c", "cc", "cpp", "cxx")

  fun isHeaderFile(fileName: String) = fileName.substringAfterLast('.', "") in setOf("h", "hh", "hpp", "hxx")
}

interface OCLanguageKind

enum class CLanguageKind : OCLanguageKind { C, CPP }
