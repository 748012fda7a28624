// Stand-in for the C/C++ engine's parse response: what clangd publishes for the parsed version.
package com.jetbrains.cidr.lang.daemon.clang.clangd.registry

import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness
import java.util.concurrent.CompletableFuture

class ClangParseResponse(private val diagnostics: CompletableFuture<List<ClangDiagnostic>>, val trustworthiness: Trustworthiness) {
  fun getDiagnostics() = diagnostics
}
