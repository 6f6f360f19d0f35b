/*
 * Handles a profile-text-export request: the session user's permissions become the SQL variable
 * filling options, the JSON body is read as rows of domain id, transaction id and collect time,
 * and these go to the export background job before OK is returned.
 */
package com.aries.view.api

import com.aries.view.mybackgroundjob.ExportAllProfileParameter
import com.aries.view.mybackgroundjob.MyBackgroundJobManager
import com.aries.view.mybackgroundjob.MyBackgroundJobType
import com.aries.view.mybackgroundjob.TransactionForProfileTextExport
import com.aries.view.web.SqlProfileVariableFillingOption
import java.time.LocalDateTime
import org.json.JSONArray

object MyBackgroundJobApi {
	/**
	 * As a var the launch can be replaced; by default it hands the parameter to the
	 * export-all-profiles processor with the current time.
	 */
	var start: (ExportAllProfileParameter) -> Unit = { param ->
		MyBackgroundJobManager.getProcessor<ExportAllProfileParameter>(MyBackgroundJobType.EXPORT_ALL_PROFILES).process(LocalDateTime.now(), param)
	}

	fun process(subPath: List<String>, user: UserInSession?, requestContent: String): JsonResponse {
		// Any other sub-path or a missing user throws IllegalStateException.
		check(subPath[0] == "profile-text-export")
		check(user != null)
		val permissions = user.permissions
		val option = SqlProfileVariableFillingOption(
				fillInline = permissions.contains(14.toShort()),
				fillBound = permissions.contains(5.toShort()))
		val array = JsonBodyRequest.from(requestContent) as JSONArray
		// Each row must be an array such as [3, 42, "123"], with the collect time given as a
		// string.
		val transactions = (0 until array.length())
				.map { array.getJSONArray(it) }
				.map {
					TransactionForProfileTextExport(
							domainId = it.getInt(0).toShort(),
							transactionId = it.getLong(1),
							collectTime = it.getString(2).toLong())
				}
		start(ExportAllProfileParameter(
				txidMap = mapOf(),
				startTime = 0L,
				endTime = 0L,
				userId = user.id,
				option = option,
				transactions = transactions))
		return JsonResponse("OK")
	}
}
