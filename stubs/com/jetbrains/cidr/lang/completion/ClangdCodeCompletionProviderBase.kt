// Stand-in for the C/C++ engine's clangd completion: it asks the language service at the caret and calls the subclass's hooks.
package com.jetbrains.cidr.lang.completion

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.tree.IElementType
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.daemon.clang.clangd.*
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.*
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.concurrent.*
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.jsonrpc.messages.Either

abstract class ClangdCodeCompletionProviderBase {
  protected abstract fun createSnippetLookup(completion: CLionCompletionItem): LookupElementBuilder
  protected abstract fun isCppFile(file: VirtualFile): Boolean
  protected abstract fun createClangdInsertHandler(completion: CLionCompletionItem, prefixLength: Int, charBeforePrefix: String?, completionCaretPosition: Position?): InsertHandler<LookupElement>
  protected abstract fun runNameSuggestionContributor(parameters: CompletionParameters, result: CompletionResultSet)
  protected abstract fun runExtraCompletionContributors(parameters: CompletionParameters, result: CompletionResultSet, invocationCount: Int, allowNameSuggestions: Boolean)
  protected abstract fun isUDLElement(psiContextElement: PsiElement?): Boolean
  protected abstract fun getCodeFragmentType(psiFile: PsiFile): IElementType?
  protected abstract fun getVirtualFileForCodeFragment(psiFile: PsiFile, virtualFile: VirtualFile, fragmentElementType: IElementType?): VirtualFile?
  protected abstract fun getCompletionKind(parameters: CompletionParameters, fragmentElementType: IElementType?, isUDL: Boolean): Int
  protected abstract fun getActiveResolveConfiguration(virtualFile: VirtualFile, project: Project): OCResolveConfiguration?
  protected abstract fun addLookupAdvertisement(parameters: CompletionParameters, result: CompletionResultSet, text: String)

  open fun beforeCompletion(context: CompletionInitializationContext) {}

  @Throws(ExecutionException::class, TimeoutException::class)
  protected open fun consume(clangdService: ClangLanguageService, parameters: CompletionParameters, virtualFile: VirtualFile,
                             resolveConfiguration: OCResolveConfiguration?, result: CompletionResultSet,
                             completionResult: Either<List<CLionCompletionItem>, CLionCompletionList>, line: Int, column: Int, fileText: String,
                             charBeforePrefix: String?, completionCaretPosition: Position?, extraPositionOffset: Position?, fakeEditorOffset: Position?,
                             postfixTemplates: Pair<Int, ArrayList<String>>, completionKind: Int, urlConverter: ClangUrlConverter?) {
    val prefixLength = fileText.take(parameters.offset).takeLastWhile(Char::isJavaIdentifierPart).length
    for (item in completionResult.map({ it }, { it.items })) {
      result.addElement(createSnippetLookup(item).withInsertHandler(createClangdInsertHandler(item, prefixLength, charBeforePrefix, completionCaretPosition)))
    }
  }

  open fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val file = parameters.originalFile
    val vf = file.virtualFile
    if (!isCppFile(vf)) return
    val service = ClangLanguageServiceProvider.getOrStart(file.project) ?: return
    val document = file.fileDocument
    val text = document.text
    val line = document.getLineNumber(parameters.offset)
    val column = parameters.offset - document.getLineStartOffset(line)
    val prefix = text.take(parameters.offset).takeLastWhile(Char::isJavaIdentifierPart)
    val completionKind = getCompletionKind(parameters, getCodeFragmentType(file), isUDLElement(parameters.position))
    addLookupAdvertisement(parameters, result, "Completion by clangd")
    consume(service, parameters, vf, getActiveResolveConfiguration(vf, file.project), result, service.completion(vf, line, column), line, column, text,
            text.getOrNull(parameters.offset - prefix.length - 1)?.toString(), Position(line, column), null, null, Pair(0, ArrayList()), completionKind,
            ClangUrlConverter())
    runNameSuggestionContributor(parameters, result)
    runExtraCompletionContributors(parameters, result, parameters.invocationCount, true)
  }
}
