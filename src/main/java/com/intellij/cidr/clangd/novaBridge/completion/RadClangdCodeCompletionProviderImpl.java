/*
 * Provides clangd-based C++ code completion by extending ClangdCodeCompletionProviderBase and
 * narrowing its behaviour. Requests enter through addCompletions, and clangd results arrive in the
 * consume override together with the result set. Both of these, and the lookup advertisement, act
 * only when RadClangAnnotatorUtilKt.shouldSupportViaClangd returns true for the original file.
 * getCompletionKind builds a bit mask of CLionCompletionKind flags from the completion type,
 * invocation count and import setting. The hooks for name suggestions, extra contributors,
 * user-defined literals, code fragments, insert handling and pre-completion setup are empty or
 * return fixed values.
 */
package com.intellij.cidr.clangd.novaBridge.completion;

import com.intellij.cidr.clangd.novaBridge.RadClangAnnotatorUtilKt;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cidr.lang.completion.ClangdCodeCompletionProviderBase;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionItem;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionKind;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionList;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter;
import com.jetbrains.cidr.lang.settings.OCCodeInsightSettings;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.rider.cpp.fileType.CppHeaderFileType;
import com.jetbrains.rider.cpp.fileType.CppSourceFileType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RadClangdCodeCompletionProviderImpl extends
                                                      ClangdCodeCompletionProviderBase {
  /**
   * Matches a newline, a literal <caret> marker, or a <#...#> placeholder; the inner .* is greedy,
   * so on one line it spans from the first <# to the last #>.
   */
  protected static final @NonNls String TEMPLATE_REGEX = "\\n|(<caret>)|(<#(.*)#>)";

  @Override
  protected LookupElementBuilder createSnippetLookup(@NotNull CLionCompletionItem completion) {
    // Requires the item to carry a text edit whose left side is set; its new text is the snippet
    // template.
    final String template = completion.getTextEdit().getLeft().getNewText();
    // Strips every template marker, then trims. For example "f(<#a#>, <#b#>)<caret>" becomes
    // "f()", because the greedy placeholder match removes "<#a#>, <#b#>" in one step.
    final String data = template.replaceAll(TEMPLATE_REGEX, "").trim();
    // The completion item is the lookup's object, and the stripped text is what is shown and
    // inserted.
    return LookupElementBuilder.create(completion, data);
  }

  @Override
  protected boolean isCppFile(@NotNull VirtualFile file) {
    FileTypeManager fileTypeManager = FileTypeManager.getInstance();
    // Files without a persistent id are rejected even if their type matches; otherwise either the
    // C++ source or the C++ header file type qualifies.
    return file instanceof VirtualFileWithId &&
           (fileTypeManager.isFileOfType(file, CppSourceFileType.INSTANCE) ||
            fileTypeManager.isFileOfType(file, CppHeaderFileType.INSTANCE));
  }

  @Override
  protected InsertHandler<LookupElement> createClangdInsertHandler(@NotNull CLionCompletionItem completion,
                                                                   int prefixLength,
                                                                   String charBeforePrefix,
                                                                   Position completionCaretPosition) {
    // A no-op handler, so after the framework inserts the lookup string no further edit is made;
    // the prefix length, preceding character and caret position go unused.
    return (context, item) -> {
    };
  }

  /**
   * Left empty, so no name suggestions are added to the result.
   */
  @Override
  protected void runNameSuggestionContributor(@NotNull CompletionParameters parameters,
                                              @NotNull CompletionResultSet result) {
  }

  /**
   * Left empty, so no completions beyond the clangd ones are added from here.
   */
  @Override
  protected void runExtraCompletionContributors(@NotNull CompletionParameters parameters,
                                                @NotNull CompletionResultSet result,
                                                int invocationCount,
                                                boolean allowNameSuggestions) {
  }

  @Override
  protected boolean isUDLElement(PsiElement psiContextElement) {
    // No element is treated as a user-defined literal.
    return false;
  }

  @Override
  protected @Nullable IElementType getCodeFragmentType(@NotNull PsiFile psiFile) {
    // Returning null reports that no file is handled as a code fragment.
    return null;
  }

  @Override
  protected @Nullable VirtualFile getVirtualFileForCodeFragment(@NotNull PsiFile psiFile,
                                                                @NotNull VirtualFile virtualFile,
                                                                IElementType fragmentElementType) {
    // No separate virtual file is supplied for code fragments.
    return null;
  }

  @Override
  protected int getCompletionKind(@NotNull CompletionParameters parameters,
                                  IElementType fragmentElementType,
                                  boolean isUDL) {
    // Flags are bits combined with OR. Smart completion replaces Default by assignment rather than
    // adding to it.
    int completionKind = CLionCompletionKind.Default.getValue();
    CompletionType completionType = parameters.getCompletionType();
    if (completionType == CompletionType.SMART) {
      completionKind = CLionCompletionKind.Smart.getValue();
    }
    // For example, a second basic invocation gets NestedNamespaces, while the first basic
    // invocation does not.
    if (completionType == CompletionType.SMART || parameters.getInvocationCount() > 1) {
      completionKind |= CLionCompletionKind.NestedNamespaces.getValue();
    }
    // DisableIndex is set when imports in completion are off, the context is a user-defined
    // literal, or this is a first invocation. A basic first call yields Default|DisableIndex. A
    // smart first call yields Smart|NestedNamespaces|DisableIndex.
    if (!OCCodeInsightSettings.getInstance().ALLOW_IMPORT_IN_COMPLETION ||
        isUDL || parameters.getInvocationCount() <= 1) {
      completionKind |= CLionCompletionKind.DisableIndex.getValue();
    }
    return completionKind;
  }

  @Override
  protected OCResolveConfiguration getActiveResolveConfiguration(@NotNull VirtualFile virtualFile,
                                                                 @NotNull Project project) {
    // Gathers every resolve configuration the workspace holds for this file, and the pair's first
    // element is the chosen one.
    final List<OCResolveConfiguration> configs = OCWorkspace.getInstance(project).getConfigurationsForFile(virtualFile);
    return OCResolveConfigurations
      .findPreselectedOrSuitableConfiguration(project, configs).first;
  }

  @Override
  protected void addLookupAdvertisement(@NotNull CompletionParameters parameters,
                                        @NotNull CompletionResultSet result,
                                        @NlsContexts.PopupAdvertisement @NotNull String text) {
    // For files that fail the clangd check the advertisement text is dropped.
    if (RadClangAnnotatorUtilKt.shouldSupportViaClangd(parameters.getOriginalFile())) {
      result.addLookupAdvertisement(text);
    }
  }

  @Override
  protected void consume(@NotNull ClangLanguageService clangdService,
                         @NotNull CompletionParameters parameters,
                         @NotNull VirtualFile virtualFile,
                         @Nullable OCResolveConfiguration resolveConfiguration,
                         @NotNull CompletionResultSet result,
                         @NotNull Either<List<CLionCompletionItem>, CLionCompletionList> completionResult,
                         int line,
                         int column,
                         @NotNull String fileText,
                         String charBeforePrefix,
                         Position completionCaretPosition,
                         Position extraPositionOffset,
                         Position fakeEditorOffset,
                         @NotNull Pair<Integer, ArrayList<String>> postfixTemplates,
                         int completionKind,
                         ClangUrlConverter urlConverter) throws
                                                         ExecutionException,
                                                         TimeoutException {
    // All arguments are forwarded to the base unchanged, and its execution and timeout exceptions
    // propagate. For other files the clangd result is discarded and nothing is added.
    if (RadClangAnnotatorUtilKt.shouldSupportViaClangd(parameters.getOriginalFile())) {
      super.consume(clangdService, parameters, virtualFile, resolveConfiguration, result, completionResult, line, column, fileText,
                    charBeforePrefix, completionCaretPosition, extraPositionOffset, fakeEditorOffset, postfixTemplates, completionKind,
                    urlConverter);
    }
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             @NotNull ProcessingContext context,
                             @NotNull CompletionResultSet originalResult) {
    // Entry gate: for files that fail the check this provider contributes nothing and the base
    // completion logic does not run.
    if (RadClangAnnotatorUtilKt.shouldSupportViaClangd(parameters.getOriginalFile())) {
      super.addCompletions(parameters, context, originalResult);
    }
  }

  /**
   * Left empty, so the initialization context is not modified by this provider.
   */
  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
  }
}
