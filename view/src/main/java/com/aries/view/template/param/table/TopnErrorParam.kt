/*
 * Parses a top-N error request into the count, SearchError and OidData. @JvmField exposes them as
 * plain Java fields without getters. It is open so TopnEventParam can extend it.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import com.aries.view.template.param.SearchError
import kotlin.jvm.JvmField
import org.json.JSONObject

open class TopnErrorParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config) {
    @JvmField
    val topn: Int
    @JvmField
    val error: SearchError
    @JvmField
    val oidData: OidData

    init {
        topn = o.getInt("topn")
        error = SearchError(o)
        oidData = OidData(o, config)
    }
}
