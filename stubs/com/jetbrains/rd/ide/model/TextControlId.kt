// Stand-in for the protocol's editor id.
package com.jetbrains.rd.ide.model

data class TextControlId(val id: Int)
