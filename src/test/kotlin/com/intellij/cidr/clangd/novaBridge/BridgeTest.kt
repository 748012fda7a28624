/*
 * Runs the clangd bridge end to end against a real clangd process, which the stub language service
 * starts for a project the first time it is needed, so clangd must be on the PATH. Each test
 * writes its sources into a fresh temporary directory and opens a project over it. Opening hands
 * parts of the protocol model to the plugin's solution listeners. The tests then drive the bridge
 * through that model, the clangd settings, editor roots and extension instances read from
 * plugin.xml, and errors come back through a blocking call to the errors model.
 */
package com.intellij.cidr.clangd.novaBridge

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.completion.*
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.completion.ClangdCodeCompletionProviderBase
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService.Kind
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.*
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.*
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyResolveInfoProvider
import com.jetbrains.cidr.lang.workspace.*
import com.jetbrains.rdclient.client.*
import com.jetbrains.rdclient.services.RdActionsSupport
import com.jetbrains.rider.editors.openEditor
import com.jetbrains.rider.model.*
import com.jetbrains.rider.model.RadClangdSeverity.*
import java.awt.EventQueue
import java.nio.file.Path
import java.util.concurrent.*
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.Range
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BridgeTest {
  /**
   * JUnit gives each test its own empty directory, so files and compile_commands.json written by
   * one test are never seen by another.
   */
  @TempDir lateinit var dir: Path

  /**
   * Writes each name and text pair to disk before opening, so the project starts with those files
   * present; called with no pairs it opens whatever the directory already holds.
   */
  private fun open(vararg files: kotlin.Pair<String, String>): Project {
    for ((name, text) in files) dir.resolve(name).writeText(text)
    return ProjectManager.openProject(dir)
  }

  /**
   * Builds a compile_commands.json that lists only the named file. For example, commands("a.cpp")
   * lists a.cpp, compiled by "c++ -c a.cpp" in the test directory, and every other file gets no
   * entry.
   */
  private fun commands(name: String) = "compile_commands.json" to """[{"directory": "$dir", "file": "$name", "command": "c++ -c $name"}]"""

  /**
   * Only wraps a path under the test directory; the file need not exist, so tests can ask about
   * names that were never written.
   */
  private fun Project.file(name: String) = PsiFile(this, VirtualFile(dir.resolve(name).toString()))

  /**
   * Reaches the protocol model through the project's frontend session, the same route openProject
   * takes when it hands model parts to the solution listeners.
   */
  private fun Project.model() = getProtocolModel(getFrontendProjectSession(this))

  /**
   * Sends the file's absolute path to the errors model and blocks in runBlocking until the handler
   * answers, so each call waits for whatever parsing the handler needs.
   */
  private fun Project.errors(name: String) = runBlocking { model().radClangdErrorsModel.getClangdErrors.call(dir.resolve(name).toString()) }

  /**
   * Looks an extension up by its XML tag name in plugin.xml; single() throws unless exactly one
   * implementation is registered under that tag.
   */
  private inline fun <reified T> registered(name: String) = ExtensionPointName<T>(name).extensionList.single()

  /**
   * A C++ file with no semicolon after return 0. Counting from the start of the file, the closing
   * brace on the third line sits at offset 24.
   */
  private val broken = "a.cpp" to "int main() {\n  return 0\n}\n"

  @Test fun `clangd errors reach the backend, filtered`() {
    // b.cpp is not listed in any compile_commands.json here; it holds a #warning and an include of
    // a file that does not exist.
    val project = open(broken, "b.cpp" to "#warning careful\n#include \"missing.h\"\n")
    // The expected range 24 to 25 covers the closing brace. The stub service strips clangd's own "
    // (fix available)" suffix, so the suffix expected here comes from the errors path and not
    // straight from clangd.
    assertEquals(listOf(RadClangdErrorResult("Expected ';' after return statement (fix available)", RadClangdRange(24, 25), Error)), project.errors("a.cpp"))
    // Only the #warning reaches the backend; the missing-include error is dropped while b.cpp has
    // no compile command.
    assertEquals(listOf(Warning), project.errors("b.cpp").map { it.severity })
    // A path that was never written gives an empty list, not a failure.
    assertEquals(listOf<Any>(), project.errors("none.cpp"))
    ClangdSettings.getInstance(project)!!.isClangdShowErrors = false
    // With showing errors turned off, even the broken file reports nothing.
    assertEquals(listOf<Any>(), project.errors("a.cpp"))
    // A second project over the same directory, now with b.cpp listed, has its own services, and
    // the setting turned off above does not apply to it. The missing-include error is now kept,
    // after the warning.
    assertEquals(listOf(Warning, Error), open(commands("b.cpp")).errors("b.cpp").map { it.severity })
  }

  @Test fun `settings changes invalidate the daemon on the event thread until the project closes`() {
    val project = open()
    val settings = ClangdSettings.getInstance(project)!!
    // Opening the project must leave the errors model available.
    assertTrue(project.model().radClangdErrorsModel.isAvailable.value)
    val fired = LinkedBlockingQueue<Boolean>()
    // Each firing records whether it ran on the AWT event thread. poll gives null after 5 seconds
    // with no firing, so the checks below fail both when nothing fires and when the event fires on
    // another thread.
    project.model().daemon.invalidateAll.handlers += { fired += EventQueue.isDispatchThread() }
    settings.isClangdShowErrors = false
    assertEquals(true, fired.poll(5, TimeUnit.SECONDS))
    // Changing the flags must invalidate too, not just the show-errors switch.
    settings.clangFlags = "-Wall"
    assertEquals(true, fired.poll(5, TimeUnit.SECONDS))
    // Ending the session lifetime must stop the settings listener; the stub close also shuts down
    // the project's clangd.
    ProjectManager.closeProject(project)
    settings.clangFlags = "-Wextra"
    // The stub runInEdt posts to the event queue when called from other threads. An empty
    // invokeAndWait therefore lets any invalidation queued by the change run before the queue is
    // checked.
    EventQueue.invokeAndWait {}
    assertTrue(fired.isEmpty())
  }

  @Test fun `a new root of an open editor makes the running service reparse`() {
    val project = open(broken)
    assertEquals(1, project.errors("a.cpp").size)
    // The service reads a file from disk only when it first opens it or has been told to reparse,
    // so fixing a.cpp on disk alone leaves the old error.
    dir.resolve("a.cpp").writeText("int main() {\n  return 0;\n}\n")
    assertEquals(1, project.errors("a.cpp").size)
    // Giving an open editor of a.cpp a root is the step that has to make the running service
    // reparse.
    project.model().radEditorContextModel.editorToRoot[openEditor(project, project.file("a.cpp").virtualFile).id] = dir.resolve("a.cpp").toString()
    // Polls up to 50 times, 100 ms apart (about 5 seconds in all), and stops at the first empty
    // result.
    assertTrue((1..50).any { Thread.sleep(100); project.errors("a.cpp").isEmpty() })
  }

  @Test fun `actions go to clangd for C++ files`() {
    val project = open("a.cpp" to "", "a.txt" to "")
    val editor = openEditor(project, project.file("a.cpp").virtualFile)
    // Answers by the stub data key names, so this context holds a project and an editor of a.cpp
    // but no PSI file.
    val context = DataContext { mapOf("project" to project, "editor" to editor)[it] }
    assertTrue(ClangdActionsHandler.shouldHandleFrontendAction(IdeActions.ACTION_QUICK_JAVADOC, context))
    assertFalse(ClangdActionsHandler.shouldHandleFrontendAction("Other", context))
    // A context for a text file, with no editor, must not take the quick documentation action.
    val text = DataContext { mapOf("project" to project, "psi.File" to project.file("a.txt"))[it] }
    assertFalse(ClangdActionsHandler.shouldHandleFrontendAction(IdeActions.ACTION_QUICK_JAVADOC, text))
    // Maps the backend id Backend.Enter to the frontend Enter action before the handler is asked
    // about it.
    RdActionsSupport.getInstance().frontendActionIds["Backend.Enter"] = IdeActions.ACTION_EDITOR_ENTER
    assertTrue(ClangdActionsHandler.shouldHandleBackendAction("Backend.Enter", project.file("a.cpp")))
  }

  @Test fun `annotation waits for the initial update and goes with clangd`() {
    val util = registered<ClangAnnotatorUtil>("clangd.clangdAnnotatorUtil")
    // A Project made directly skips openProject, which is where the stub cache state gets marked
    // as having finished its initial update, so annotation must be refused.
    assertFalse(util.canAnnotate(Project(dir.toString()), Project(dir.toString()).file("a.cpp")))
    val project = open("a.cpp" to "", "a.h" to "", "a.txt" to "")
    assertTrue(util.canAnnotate(project, project.file("a.cpp")))
    // Sources and headers get clangd highlighting; the text file does not.
    assertEquals(listOf(true, true, false), listOf("a.cpp", "a.h", "a.txt").map { util.canProvideSyntaxHighlighting(project, project.file(it)) })
    ClangdSettings.getInstance(project)!!.isClangdOn = false
    assertFalse(util.canProvideSyntaxHighlighting(project, project.file("a.cpp")))
  }

  @Test fun `the bridge drops errors only when a file is not found without a real command`() {
    val file = Project(dir.toString()).file("a.cpp")
    // Uses the code as the message as well; the source defaults to clang.
    fun diagnostic(severity: HighlightSeverity, code: String, source: String? = "clang") = ClangDiagnostic(code, severity, source, code, Range(), listOf(), listOf())
    val notFound = diagnostic(HighlightSeverity.ERROR, "pp_file_not_found")
    val error = diagnostic(HighlightSeverity.ERROR, "error")
    val warning = diagnostic(HighlightSeverity.WARNING, "warning")
    val all = listOf(notFound, error, warning, diagnostic(HighlightSeverity.WARNING, "unsourced", null), diagnostic(HighlightSeverity.WEAK_WARNING, "weak"))
    // null gives no resolve info at all, true gives a guessed compile command and false gives a
    // real one.
    fun filter(guessed: Boolean?) = ClangdBridge.filterDiagnostics(file, Trustworthiness(guessed?.let {
      ClangUtils.ResolveInfo(OCResolveConfiguration(mapOf()), file.virtualFile, CLanguageKind.CPP, it)
    }), all.toMutableList())
    // With no resolve info or a guessed command, only the sourced warning survives: both errors,
    // the sourceless warning and the weak warning are dropped.
    assertEquals(listOf(warning), filter(null))
    assertEquals(listOf(warning), filter(true))
    // With a real command both errors are kept; the sourceless warning and the weak warning are
    // dropped in every case.
    assertEquals(listOf(notFound, error, warning), filter(false))
    assertTrue(ClangdBridge.createClangIdeFacade("", Kind.Clangd) is RadClangIdeFacadeImpl)
    assertTrue(ClangdBridge.createClangIdeFacade("", Kind.Indexer) is ClangIndexerIdeFacadeImpl)
    assertFalse(ClangdBridge.isClangdKindSupported(Kind.Indexer))
    val registrar = TextEditorHighlightingPassRegistrar()
    ClangdBridge.registerAnnotatorPassFactories(registrar, 7)
    // The stub registrar keys factories as map entries, so three entries mean three distinct
    // factories, each registered with the pass id 7 that was passed in.
    assertEquals(listOf(7, 7, 7), registrar.factories.values.toList())
  }

  @Test fun `the facade resolves listed files, headers by their root, and nothing for other files`() {
    // Only a.cpp is listed; b.h is an empty header.
    val project = open("a.cpp" to "", "b.h" to "", "a.txt" to "", commands("a.cpp"))
    val facade = ClangdBridge.createClangIdeFacade("", Kind.Clangd)
    // single() also checks that the workspace holds exactly one configuration.
    val configuration = OCWorkspace.getInstance(project).configurations.single()
    fun resolve(name: String) = facade.getResolveConfigurationAndKindForFile(project, project.file(name).virtualFile).let { listOf(it.first, it.second) }
    assertEquals(listOf(configuration, CLanguageKind.CPP), resolve("a.cpp"))
    // The header is not listed, yet it still gets the configuration and the C++ kind.
    assertEquals(listOf(configuration, CLanguageKind.CPP), resolve("b.h"))
    assertEquals(listOf(null, null), resolve("a.txt"))
    val header = project.file("b.h").virtualFile
    // Without an editor root, the header has no resolve info yet.
    assertNull(facade.getResolveInfoForFile(project, header).get())
    // Opening the header with a.cpp as its root makes a.cpp its root file.
    project.model().radEditorContextModel.editorToRoot[openEditor(project, header).id] = dir.resolve("a.cpp").toString()
    assertEquals(project.file("a.cpp").virtualFile, facade.getResolveInfoForFile(project, header).get()!!.rootFile)
  }

  @Test fun `the tidy provider resolves listed files and tells project sources`() {
    val project = open("a.c" to "", "b.cpp" to "", commands("a.c"))
    val provider = registered<ClangTidyResolveInfoProvider>("clangd.clangTidyResolveInfoProvider")
    // a.c is listed, so it resolves with the C kind.
    val info = provider.getResolveInfo(project.file("a.c"), project)!!
    assertEquals(listOf(OCWorkspace.getInstance(project).configurations.single(), CLanguageKind.C), listOf(info.configuration, info.kind))
    // b.cpp is not listed and gets no resolve info, yet it lies under the project directory and
    // counts as a project source; a path outside does not.
    assertNull(provider.getResolveInfo(project.file("b.cpp"), project))
    assertTrue(provider.isInProjectSources(project.file("b.cpp")))
    assertFalse(provider.isInProjectSources(PsiFile(project, VirtualFile("/elsewhere/b.cpp"))))
  }

  @Test fun `completion offers clangd's members in C++ files only`() {
    // The caret goes right after "p." in the return statement, so the typed prefix is empty and
    // the character before it is the dot.
    val text = "struct P { int x; int y; };\nint f(P p) { return p. }\n"
    val project = open("a.cpp" to text, "a.txt" to text)
    // Runs the provider registered in plugin.xml as a first basic invocation into a fresh result
    // set, and returns the lookup strings.
    fun complete(name: String) = CompletionResultSet().also {
      registered<ClangdCodeCompletionProviderBase>("clangd.codeCompletionProvider")
        .addCompletions(CompletionParameters(project.file(name), text.indexOf("p.") + 2, CompletionType.BASIC, 1), ProcessingContext(), it)
    }.elements.map { it.lookupString }
    // containsAll leaves room for clangd to offer more than x and y.
    assertTrue(complete("a.cpp").containsAll(listOf("x", "y")))
    // The same text in a.txt must give no items.
    assertEquals(listOf<Any>(), complete("a.txt"))
  }
}
