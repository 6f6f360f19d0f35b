package com.aries.view.api

import com.aries.view.domain.DataServer

/**
 * /api-v2/manage/domain/put?domainId=&domainName=&dataserverIp=&dataserverPort=&comment= : adds the
 * domain, or changes the given fields of an existing one (the names of AdminUtil's domain file).
 */
object PutDomainSettingApi {
    fun process(query: Map<String, String>): JsonResponse {
        val domainId = query["domainId"]?.toShortOrNull() ?: throw BadRequestException.of("domainId is required")
        val service = SpringContext.domainService
        val existing: DataServer? = if (service.isValid(domainId)) service.get(domainId) else null
        val ip = query["dataserverIp"] ?: existing?.ip ?: throw BadRequestException.of("dataserverIp is required")
        val port = query["dataserverPort"]?.let { it.toIntOrNull() ?: throw BadRequestException.of("invalid dataserverPort ($it)") }
            ?: existing?.port ?: throw BadRequestException.of("dataserverPort is required")
        val name = query["domainName"] ?: existing?.shortName ?: throw BadRequestException.of("domainName is required")
        val comment = query["comment"] ?: existing?.longName ?: ""
        val dataServer = DataServer(domainId, ip, port, name, comment, existing?.order ?: -1)
        val done = if (existing == null) service.saveDomain(dataServer) else service.updateDomain(dataServer)
        if (!done) throw BadRequestException.of("domain $domainId is not saved")
        return JsonResponse("OK")
    }
}
