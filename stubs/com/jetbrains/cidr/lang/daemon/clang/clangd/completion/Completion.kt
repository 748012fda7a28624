// Stand-in for the C/C++ engine's completion item (lsp4j's), list and kind bits.
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion

import org.eclipse.lsp4j.CompletionItem

class CLionCompletionItem(item: CompletionItem) : CompletionItem(item.label) {
  init { textEdit = item.textEdit }
}

class CLionCompletionList(val items: List<CLionCompletionItem>)

enum class CLionCompletionKind(val value: Int) { Default(1), Smart(2), NestedNamespaces(4), DisableIndex(8) }
