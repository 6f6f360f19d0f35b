/*
 * Maps a metric id to its registered name; unknown ids throw.
 */
package com.aries.view.api

import aries.def.MxDef

object MetricIdResponse {
	fun of(id: Short): String = MxDef.names.getName(id)!!
}
