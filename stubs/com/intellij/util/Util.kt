// Stand-in for the host IDE's application and processing context.
package com.intellij.util

import com.intellij.openapi.application.Application

fun getApplication() = Application

class ProcessingContext
