// Stand-in for the protocol's models: the solution model with the daemon and this plug-in's two models.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.reactive.*

class DaemonModel {
  val invalidateAll = Signal()
}

class SolutionModel {
  val daemon = DaemonModel()
  val radClangdErrorsModel = RadClangdErrorsModel()
  val radEditorContextModel = RadEditorContextModel()
}

class RadClangdErrorsModel {
  val getClangdErrors = RdCall<String, List<RadClangdErrorResult>>()
  val isAvailable = Property(false)
}

class RadEditorContextModel : IRdDynamic {
  val editorToRoot = RdMap<TextControlId, String>()
}

enum class RadClangdSeverity { Error, Warning, Info }

data class RadClangdRange(val startOffset: Int, val endOffset: Int)

data class RadClangdErrorResult(val message: String, val range: RadClangdRange, val severity: RadClangdSeverity)
