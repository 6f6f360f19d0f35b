package com.aries.view.api

/** The logged-in user an API call comes from, with the PermissionDef codes the user's group grants. */
data class UserInSession(val userId: String, val permitPermissionCodes: Set<Short>)
