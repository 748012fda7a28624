/*
 * Checks two completion rules on a provider built directly, with no project opened and no clangd
 * started: the kind bits a request gets, and the lookup text formed from a snippet item.
 */
package com.intellij.cidr.clangd.novaBridge.completion

import com.intellij.codeInsight.completion.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionItem
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionKind.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CompletionRulesTest {
  private val provider = RadClangdCodeCompletionProviderImpl()

  @Test fun `completion kind bits and snippet lookups`() {
    val file = PsiFile(Project("/"), VirtualFile("/a.cpp"))
    // Passes no code fragment type and no user-defined literal, so only the completion type and
    // the invocation count vary.
    fun kind(type: CompletionType, invocationCount: Int) = provider.getCompletionKind(CompletionParameters(file, 0, type, invocationCount), null, false)
    assertEquals(Default.value or DisableIndex.value, kind(CompletionType.BASIC, 1))
    // A second basic invocation swaps DisableIndex for NestedNamespaces.
    assertEquals(Default.value or NestedNamespaces.value, kind(CompletionType.BASIC, 2))
    // A first smart invocation gets both NestedNamespaces and DisableIndex.
    assertEquals(Smart.value or NestedNamespaces.value or DisableIndex.value, kind(CompletionType.SMART, 1))
    val item = CLionCompletionItem(CompletionItem("foo").apply { textEdit = Either.forLeft(TextEdit(Range(), "foo(<#int x#>)")) })
    // The placeholder <#int x#> is dropped, which leaves foo() as the lookup string.
    assertEquals("foo()", provider.createSnippetLookup(item).lookupString)
  }
}
