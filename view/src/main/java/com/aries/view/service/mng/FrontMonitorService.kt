/*
 * Reads and writes a domain's front-end monitoring settings on its data server. `set` marshals the
 * four settings into a command request. `get` sends a request with an empty view-data body under
 * the same command number and a different byte, then unmarshals the reply into the same parameter
 * class. Both calls pass the same 30_000 limit and let `DataServerException` propagate to the
 * caller.
 */
package com.aries.view.service.mng

import aries.net.CommandRequest
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.protocol.fbs.JenniferFrontConfigSerializer
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.DomainService
import org.springframework.stereotype.Service

@Service
class FrontMonitorService(val domainService: DomainService) {

	/**
	 * set request
	 * for collector(dataserver)
	 * @param domainId
	 */
	@Throws(DataServerException::class)
	fun set(domainId: Short, param: JenniferFrontConfigParam) {
		// The marshall arguments are passed as enableResponse, responseUrl, hostingUrl,
		// enableHosting, which is not the data class field order, so they must follow the
		// serializer's parameter order.
		val request = CommandRequest(
			630.toShort(),
			(-19).toByte(),
			JenniferFrontConfigSerializer.marshall(
				param.enableResponse,
				param.responseUrl,
				param.hostingUrl,
				param.enableHosting
			)
		)
		DataServerCommandCaller.call(domainId, request, 30_000)
	}

	/**
	 * get request
	 * for collector(dataserver)
	 * @param domainId
	 */
	@Throws(DataServerException::class)
	fun get(domainId: Short): JenniferFrontConfigParam {
		val request = CommandRequest(
			630.toShort(),
			(-20).toByte(),
			ViewDataSerializer.marshall(null)
		)
		val response = DataServerCommandCaller.call(domainId, request, 30_000)
		val body = response.nullableBody
		val record = JenniferFrontConfigSerializer.unmarshall(body)
		// The arguments here follow the constructor order, with record.enable() filling
		// enableResponse.
		return JenniferFrontConfigParam(record.enable(), record.responseUrl(), record.enableHosting(), record.hostingUrl())
	}

	data class JenniferFrontConfigParam(
		var enableResponse: Boolean = false,
		var responseUrl: String = "",
		var enableHosting: Boolean = false,
		var hostingUrl: String = ""
	)
}
