// Stand-in for the platform's data context helper.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.actionSystem.*

fun DataContext.getProject() = CommonDataKeys.PROJECT.getData(this)
