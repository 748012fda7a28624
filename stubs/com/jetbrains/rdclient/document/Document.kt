// Stand-in for the frontend's editor id lookup.
package com.jetbrains.rdclient.document

import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rider.editors.Editor

fun Editor.getTextControlId(): TextControlId? = id
