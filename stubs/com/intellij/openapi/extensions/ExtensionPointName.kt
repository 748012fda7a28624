// Stand-in for the host's plug-in loading: one instance of each class that META-INF/plugin.xml registers.
package com.intellij.openapi.extensions

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class ExtensionPointName<T>(private val name: String) {
  /**
   * An unregistered name gives an empty list here; the platform throws instead.
   */
  val extensionList get() = extensions[name].orEmpty() as List<T>

  companion object {
    private val extensions by lazy {
      val elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(ExtensionPointName::class.java.getResourceAsStream("/META-INF/plugin.xml")).getElementsByTagName("*")
      (0 until elements.length).map { elements.item(it) as Element }.filter { it.hasAttribute("implementation") }
        .groupBy({ it.tagName }, { Class.forName(it.getAttribute("implementation")).getDeclaredConstructor().newInstance() })
    }
  }
}
