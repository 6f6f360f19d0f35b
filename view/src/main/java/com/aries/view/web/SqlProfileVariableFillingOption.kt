/*
 * Two separate flags for filling inline and bound SQL profile variables.
 */
package com.aries.view.web

data class SqlProfileVariableFillingOption(
    val fillInline: Boolean,
    val fillBound: Boolean
)
