package com.aries.view.api

import org.json.JSONArray
import org.json.JSONException

object JsonBodyRequest {
	fun from(body: String): Any? =
			if (body.trim().isEmpty()) {
				// Whitespace-only bodies get this distinct error rather than an index failure on
				// an empty array.
				throw BadRequestException.of("content is not a json")
			} else try {
				// wrapped in an array so that any JSON value, not only objects or arrays, can be parsed
				JSONArray("[$body]").get(0)
			} catch (t: JSONException) {
				throw BadRequestException.of("invalid json (${t.message})")
			}
}
