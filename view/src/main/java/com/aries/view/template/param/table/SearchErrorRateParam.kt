/*
 * Parses an error-rate search: isShowRate is set by its initializer first, then init builds
 * SearchError and OidData from the same JSON and config.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import com.aries.view.template.param.SearchError
import org.json.JSONObject

class SearchErrorRateParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config) {

    val isShowRate: Boolean = o.getBoolean("showRate")
    val error: SearchError
    val oidData: OidData

    init {
        error = SearchError(o)
        oidData = OidData(o, config)
    }
}
