// The start: it plays the host's part, opens the directory named by its argument as a project, asks the
// errors model for each C/C++ file in it as the backend does, prints the results and closes the project.
package example

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.rdclient.client.*
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) {
  val project = ProjectManager.openProject(Path.of(args[0]))
  val model = getProtocolModel(getFrontendProjectSession(project)).radClangdErrorsModel
  for (file in File(project.basePath).walk().filter { OCFileTypeHelpers.isSourceFile(it.name) || OCFileTypeHelpers.isHeaderFile(it.name) }) {
    for (error in runBlocking { model.getClangdErrors.call(file.path) }) {
      println("${file.path}: $error")
    }
  }
  ProjectManager.closeProject(project)
}
