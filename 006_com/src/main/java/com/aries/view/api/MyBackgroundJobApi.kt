package com.aries.view.api

import com.aries.view.mybackgroundjob.ExportAllProfileParameter
import com.aries.view.mybackgroundjob.MyBackgroundJobManager
import com.aries.view.mybackgroundjob.MyBackgroundJobType
import com.aries.view.mybackgroundjob.TransactionForProfileTextExport
import com.aries.view.web.SqlProfileVariableFillingOption
import java.time.LocalDateTime
import org.json.JSONArray

object MyBackgroundJobApi {
	var start: (ExportAllProfileParameter) -> Unit = { param ->
		MyBackgroundJobManager.getProcessor<ExportAllProfileParameter>(MyBackgroundJobType.EXPORT_ALL_PROFILES).process(LocalDateTime.now(), param)
	}

	fun process(subPath: List<String>, user: UserInSession?, requestContent: String): JsonResponse {
		check(subPath[0] == "profile-text-export")
		check(user != null)
		val permissions = user.permissions
		val option = SqlProfileVariableFillingOption(
				containingVariableContent = permissions.contains(14.toShort()),
				containingSqlContent = permissions.contains(5.toShort()))
		val array = JsonBodyRequest.from(requestContent) as JSONArray
		val transactions = (0 until array.length())
				.map { array.getJSONArray(it) }
				.map {
					TransactionForProfileTextExport(
							networkId = it.getInt(0).toShort(),
							transactionId = it.getLong(1),
							startTime = it.getString(2).toLong())
				}
		start(ExportAllProfileParameter(
				extraMap = mapOf(),
				startTime = 0L,
				endTime = 0L,
				exporterId = user.id,
				variableFillingOption = option,
				transactions = transactions))
		return JsonResponse("OK")
	}
}
