/*
 * Turns the comma-separated instanceIds query value into oids, skipping empty entries; a missing
 * parameter throws.
 */
package com.aries.view.api

import aries.core.SystemOidUtil

object InstanceOidListParam {
	fun from(query: Map<String, String>): List<Int> {
		val o = query["instanceIds"]
		return o!!
				.split(",")
				.filter { it.isNotEmpty() }
				.map { it.toShort() }
				.map(SystemOidUtil::toOid)
	}
}
