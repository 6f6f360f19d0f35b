/*
 * Treats a group as admin only on an exact, case-sensitive "admin" match.
 */
package com.aries.view.web

import kotlin.jvm.JvmStatic

object AdminGroupJudge {
    @JvmStatic
    fun isAdmin(groupId: String): Boolean = groupId == "admin"
}
