// Stand-in for the host IDE's suppress action.
package com.intellij.codeInspection

abstract class SuppressIntentionAction
