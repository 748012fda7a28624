// Stand-in for the C/C++ engine's inspections.
package com.jetbrains.cidr.lang.inspections

abstract class OCInspectionBase

class ClazyInspection : OCInspectionBase()
