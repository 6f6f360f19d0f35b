/*
 * Parses a metrics search whose request array becomes a list of Condition objects. The init block
 * reads showStartTime and the interval, then calls updateConditions, which may rewrite each
 * request item's groupData before the conditions are built.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.Condition
import com.aries.view.template.param.OidMap
import com.aries.view.template.param.SearchInterval
import com.aries.view.template.param.proc.ConditionProc
import com.aries.view.util.JSONUtil
import org.json.JSONObject

class SearchMetricsParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config), ConditionProc {
    val showStartTime: Boolean
    val interval: SearchInterval
    val conditions: MutableList<Condition> = ArrayList()

    /**
     * With a config, each item's mtype is mapped through it, and the JSONUtil conversion
     * overwrites the item's groupData in the caller's JSON. Every item then becomes one Condition,
     * appended to conditions.
     */
    override fun updateConditions(o: JSONObject, config: OidMap?) {
        val request = o.optJSONArray("request")
        config?.let {
            for (i in 0 until request.length()) {
                val item = request.getJSONObject(i)
                val mtype: String = item.getString("mtype")
                val oidMap = it.toMap(mtype)
                item.put("groupData", JSONUtil.convertDomainToOids(oidMap))
            }
        }
        for (i in 0 until request.length()) {
            conditions.add(Condition(request.getJSONObject(i)))
        }
    }

    init {
        showStartTime = o.getBoolean("showStartTime")
        interval = SearchInterval(o)
        // The conditions initializer is declared above this block and runs first, so the list
        // exists before it is filled.
        updateConditions(o, config)
    }
}
