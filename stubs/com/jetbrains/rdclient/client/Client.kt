// Stand-in for the frontend: a project's session and its solution model.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.SolutionModel

fun getFrontendProjectSession(project: Project) = project.service { ClientProjectSession(project) }

fun getProtocolModel(session: ClientProjectSession) = session.project.service { SolutionModel() }
