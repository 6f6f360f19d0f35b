/*
 * Builds SQL profile variable-filling options from a login user's results for two permission
 * checks, passed by position.
 */
package com.aries.view.mybackgroundjob

import com.aries.view.domain.LoginUser
import com.aries.view.web.SqlProfileVariableFillingOption

object SqlProfileVariableFillingOptionFromLoginUser {

    fun from(user: LoginUser): SqlProfileVariableFillingOption {
        return SqlProfileVariableFillingOption(
                user.checkPermission(14.toShort()),
                user.checkPermission(5.toShort())
        )
    }

}
