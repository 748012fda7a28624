// Stand-in for the host IDE opening a project over a directory and closing it.
package com.intellij.openapi.project

import com.intellij.clion.radler.core.protocol.RadCacheState
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rdclient.client.*
import java.lang.reflect.ParameterizedType
import java.nio.file.Path

object ProjectManager {
  fun openProject(dir: Path): Project {
    val project = Project(dir.toAbsolutePath().normalize().toString())
    OCWorkspace.getInstance(project)
    RadCacheState.getInstance(project).initialUpdateFinished = true
    val session = getFrontendProjectSession(project)
    val model = getProtocolModel(session)
    for (listener in ExtensionPointName<SolutionExtListener<Any>>("solutionExtListener").extensionList) {
      val modelType = listener.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().single().actualTypeArguments[0] as Class<*>
      listener.extensionCreated(session.lifetime, session, listOf(model.radClangdErrorsModel, model.radEditorContextModel).first(modelType::isInstance))
    }
    return project
  }

  fun closeProject(project: Project) {
    getFrontendProjectSession(project).lifetime.terminate()
    ClangLanguageServiceProvider.getIfStarted(project)?.shutdown()
  }
}
