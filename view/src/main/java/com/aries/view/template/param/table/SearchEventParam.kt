/*
 * Extends the error search with a SearchLevel; this init runs after SearchErrorParam's, so every
 * inherited field is already set.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidMap
import com.aries.view.template.param.SearchLevel
import org.json.JSONObject

class SearchEventParam(o: JSONObject, config: OidMap?) : SearchErrorParam(o, config) {

    val level: SearchLevel

    init {
        level = SearchLevel(o)
    }
}
