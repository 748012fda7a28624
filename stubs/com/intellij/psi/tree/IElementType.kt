// Stand-in for the host IDE's element type.
package com.intellij.psi.tree

class IElementType
