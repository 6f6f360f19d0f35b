/*
 * Holds the groupData and partition strings of a disk-usage search; getString throws if either key
 * is missing.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidMap
import org.json.JSONObject

class SearchDiskUsageParam(o: JSONObject, config: OidMap?) : BaseParam(o) {
    val groupData: String
    val partition: String

    init {
        groupData = o.getString("groupData")
        partition = o.getString("partition")
    }
}
