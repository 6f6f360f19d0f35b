package com.aries.view.api

/** The logged-in user an API call comes from, with the PermissionDef codes the user's group grants. */
class UserInSession(userId: String, permitPermissionCodes: Set<Short>) {
    val id = userId
    val permissions = permitPermissionCodes
}
