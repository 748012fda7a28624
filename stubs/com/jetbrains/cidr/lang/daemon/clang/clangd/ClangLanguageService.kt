// Stand-in for the C/C++ engine's language service: it hands on to the real clangd through lsp4j.
package com.jetbrains.cidr.lang.daemon.clang.clangd

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.*
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse
import java.io.File
import java.nio.file.Path
import java.util.concurrent.*
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.*

class ClangLanguageService(private val project: Project) {
  enum class Kind { Clangd, StatelessIndexer, Indexer }

  val clangIdeFacade = ClangdBridge.createClangIdeFacade(project.basePath, Kind.Clangd)
  private val versions = HashMap<String, Int>()
  private val reparseRequired = HashSet<String>()
  private val diagnostics = HashMap<String, CompletableFuture<List<ClangDiagnostic>>>()
  private val process = ProcessBuilder("clangd", "--background-index=false").directory(File(project.basePath))
    .redirectError(ProcessBuilder.Redirect.DISCARD).start()
  private val server: LanguageServer

  init {
    val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    val launcher = LSPLauncher.createClientLauncher(Client(), process.inputStream, process.outputStream, executor, null)
    launcher.startListening()
    server = launcher.remoteProxy
    server.initialize(InitializeParams().apply {
      rootUri = uri(project.basePath)
      capabilities = ClientCapabilities(null, TextDocumentClientCapabilities().apply {
        codeAction = CodeActionCapabilities(CodeActionLiteralSupportCapabilities(CodeActionKindCapabilities(listOf(CodeActionKind.QuickFix))), false)
      }, null)
    }).get(30, TimeUnit.SECONDS)
    server.initialized(InitializedParams())
  }

  fun <T> computeWithOpenedAndParsed(vf: VirtualFile, action: (ClangParseResponse?) -> T): T {
    val uri = uri(vf.path)
    val future = synchronized(this) {
      val version = versions[uri]
      if (version == null || reparseRequired.remove(uri)) {
        val text = File(vf.path).readText()
        versions[uri] = (version ?: 0) + 1
        diagnostics[uri] = CompletableFuture()
        if (version == null) {
          server.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri, if (vf.name.endsWith(".c")) "c" else "cpp", 1, text)))
        } else {
          server.textDocumentService.didChange(DidChangeTextDocumentParams(VersionedTextDocumentIdentifier(uri, version + 1), listOf(TextDocumentContentChangeEvent(text))))
        }
      }
      diagnostics.getValue(uri)
    }
    val resolveInfo = ClangUtils.waitForClangFuture(clangIdeFacade.getResolveInfoForFile(project, vf))
    return action(ClangParseResponse(future, Trustworthiness(resolveInfo)))
  }

  fun notifyReparseRequired(vf: VirtualFile) {
    synchronized(this) { reparseRequired += uri(vf.path) }
  }

  fun completion(vf: VirtualFile, line: Int, column: Int): Either<List<CLionCompletionItem>, CLionCompletionList> {
    computeWithOpenedAndParsed(vf) {}
    val result = server.textDocumentService.completion(CompletionParams(TextDocumentIdentifier(uri(vf.path)), Position(line, column))).get(30, TimeUnit.SECONDS)
    return result.map({ Either.forLeft(it.map(::CLionCompletionItem)) }, { Either.forRight(CLionCompletionList(it.items.map(::CLionCompletionItem))) })
  }

  fun shutdown() {
    server.shutdown().get(30, TimeUnit.SECONDS)
    server.exit()
  }

  private fun uri(path: String) = Path.of(path).toUri().toString()

  private fun toClangDiagnostic(diagnostic: Diagnostic, actions: List<Either<Command, CodeAction>>) = ClangDiagnostic(
    diagnostic.message.removeSuffix(" (fix available)"),
    when (diagnostic.severity) {
      DiagnosticSeverity.Error -> HighlightSeverity.ERROR
      DiagnosticSeverity.Warning -> HighlightSeverity.WARNING
      DiagnosticSeverity.Information -> HighlightSeverity.WEAK_WARNING
      else -> HighlightSeverity.INFORMATION
    },
    diagnostic.source, diagnostic.code?.get()?.toString(), diagnostic.range,
    actions.mapNotNull { it.right }.filter { it.kind == CodeActionKind.QuickFix }, emptyList())

  private inner class Client : LanguageClient {
    override fun publishDiagnostics(params: PublishDiagnosticsParams) {
      val future = synchronized(this@ClangLanguageService) {
        diagnostics[params.uri].takeIf { params.version == null || params.version == versions[params.uri] }
      } ?: return
      val fixes = params.diagnostics.map {
        server.textDocumentService.codeAction(CodeActionParams(TextDocumentIdentifier(params.uri), it.range, CodeActionContext(listOf(it))))
      }
      CompletableFuture.allOf(*fixes.toTypedArray()).thenRun {
        future.complete(params.diagnostics.zip(fixes) { diagnostic, actions -> toClangDiagnostic(diagnostic, actions.join()) })
      }
    }

    override fun telemetryEvent(`object`: Any?) = Unit

    override fun showMessage(params: MessageParams) = Unit

    override fun showMessageRequest(params: ShowMessageRequestParams) = CompletableFuture<MessageActionItem>()

    override fun logMessage(params: MessageParams) = Unit
  }
}

object ClangLanguageServiceProvider {
  fun getOrStart(project: Project) = runCatching { project.service { ClangLanguageService(project) } }.getOrNull()

  fun getIfStarted(project: Project) = synchronized(project.services) { project.services[ClangLanguageService::class.java] as ClangLanguageService? }
}
