/*
 * Parses an error search. The base class reads shared fields first, then this init reads the list
 * flag, SearchError, SearchInterval, OidData and two booleans from the same JSON. It is open so
 * SearchEventParam can add a level.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import com.aries.view.template.param.SearchError
import com.aries.view.template.param.SearchInterval
import org.json.JSONObject

open class SearchErrorParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config) {
    val isList: Boolean
    val error: SearchError
    val interval: SearchInterval
    val oidData: OidData
    val checkZeroCount: Boolean
    val onlyStartTime: Boolean

    init {
        // Only the exact string "list" gives true; other values and other letter case give false.
        isList = o.getString("searchType") == "list"
        error = SearchError(o)
        interval = SearchInterval(o)
        oidData = OidData(o, config)
        checkZeroCount = o.getBoolean("checkZeroCount")
        // Read from the key showStartTime, not onlyStartTime.
        onlyStartTime = o.getBoolean("showStartTime")
    }
}
