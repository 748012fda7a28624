// Stand-in for the host IDE's project session: its lifetime ends when the project closes.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

class ClientProjectSession(val project: Project) {
  val lifetime = Lifetime()
}
