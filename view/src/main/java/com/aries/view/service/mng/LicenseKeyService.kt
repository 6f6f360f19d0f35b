/*
 * Lists, saves, removes and applies license keys on a data server through numbered command
 * requests sharing one command number. Each call that changes a license clears cached system
 * events afterwards. `formattedList` masks key segments for display. The two `willExpireLicense`
 * overloads, backed by `verifyPeriod`, query every connected server's keys and report the servers
 * with a key inside its expiry-notification window.
 */
package com.aries.view.service.mng

import aries.lang.TMAP
import aries.lang.util.TypeConverter
import aries.net.CommandRequest
import aries.util.DateUtil
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.cache.systemevent.SystemEvent
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.core.nio.DataServerException
import com.aries.view.domain.DataServer
import com.aries.view.service.DomainService
import org.springframework.stereotype.Service

@Service
class LicenseKeyService(val domainService: DomainService) {

	@Throws(DataServerException::class)
	fun list(sid: Short): List<LicenseKey> {
		val req = CommandRequest(
			701.toShort(),
			11.toByte(),
			ViewDataSerializer.marshall(null)
		)
		val res = DataServerCommandCaller.call(sid, req, 30_000)
		// The reply's data bytes are unmarshalled into the view-data license records, and each
		// record is copied into this class's LicenseKey.
		val records = ViewDataSerializer.unmarshall<List<com.aries.data.viewdata.LicenseKey>>(CommandResponseUtil.getDataAsBytes(res))
		return records.map {
			LicenseKey(it.key, it.startTime, it.endTime, it.agentIp, it.count, it.serverIp, it.fileName)
		}
	}

	@Throws(DataServerException::class)
	fun save(sid: Short, licenseKey: LicenseKey): Boolean {
		// The finally block runs invalidate even when the call throws or the reply is not ok, so
		// the cache is cleared on every attempt.
		try {
			val req = CommandRequest(
				701.toShort(),
				20.toByte(),
				licenseKey.toMap().toBytes()
			)
			val res = DataServerCommandCaller.call(sid, req, 30_000)
			return CommandResponseUtil.ok(res)
		} finally {
			invalidate()
		}
	}

	@Throws(DataServerException::class)
	fun remove(sid: Short, fileName: String): Boolean {
		val param = TMAP().apply { put("file", TypeConverter.toSTRING(fileName)) }
		try {
			val req = CommandRequest(
				701.toShort(),
				30.toByte(),
				param.toBytes()
			)
			val res = DataServerCommandCaller.call(sid, req, 30_000)
			return CommandResponseUtil.ok(res)
		} finally {
			invalidate()
		}
	}

	@Throws(DataServerException::class)
	fun apply(sid: Short): Boolean {
		try {
			val req = CommandRequest(
				701.toShort(),
				40.toByte(),
				byteArrayOf()
			)
			val res = DataServerCommandCaller.call(sid, req, 30_000)
			return CommandResponseUtil.ok(res)
		} finally {
			invalidate()
		}
	}

	private fun invalidate() {
		SystemEvent.removeAllOnCache(1)
	}

	/**
	 * This makes one list call per connected server, and an exception from any one of them
	 * propagates. Servers are reported as ip:port, with duplicates removed.
	 */
	fun willExpireLicense(): List<String> {
		val servers = domainService.connectedList()
		return servers.filter { willExpireLicense(it) }
			.map { "${it.ip}:${it.port}" }
			.distinct()
	}

	fun formattedList(sid: Short): List<LicenseKey> {
		val licenseKeyList = list(sid)
		val list = ArrayList<LicenseKey>()
		licenseKeyList.forEach { licenseKey ->
			val key = licenseKey.key
			// key!! throws if a key is null. dropLastWhile removes only trailing empty segments.
			// For example, "ABCD-EFGH-IJKL" has its odd-index part masked to give
			// "ABCD-****-IJKL". A masked part that is not four characters long becomes ten
			// asterisks.
			val split = key!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
			val masked = StringBuilder()
			for (j in split.indices) {
				if (j % 2 != 0) {
					split[j] = if (split[j].length == 4) "****" else "**********"
				}
				masked.append(split[j]).append(if (j < split.size - 1) "-" else "")
			}
			// This mutates the objects freshly returned by list, so no shared state is changed.
			licenseKey.key = masked.toString()
			list.add(licenseKey)
		}
		return list
	}

	fun willExpireLicense(dataServer: DataServer): Boolean {
		val list = list(dataServer.sid)
		return list.any { verifyPeriod(it) }
	}

	data class LicenseKey(
		var key: String? = null,
		var start: String? = null,
		var end: String? = null,
		var agentIp: String? = null,
		var count: String? = null,
		var serverIp: String? = null,
		var file: String? = null
	) {
		fun toMap(): TMAP {
			return TMAP().apply {
				put("key", TypeConverter.toSTRING(key))
				put("start", TypeConverter.toSTRING(start))
				put("end", TypeConverter.toSTRING(end))
				put("agentIp", TypeConverter.toSTRING(agentIp))
				put("count", TypeConverter.toSTRING(count))
				put("serverIp", TypeConverter.toSTRING(serverIp))
				put("file", TypeConverter.toSTRING(file))
			}
		}
	}

	/**
	 * @param licenseKey [LicenseKey]
	 * @return true if [licenseKey] has not expired yet but is within the notification period before its end
	 */
	fun verifyPeriod(licenseKey: LicenseKey): Boolean {
		// start and end must be non-null numeric yyyyMMdd strings, otherwise this throws.
		val start = licenseKey.start!!.toInt()
		val end = if (licenseKey.end!!.startsWith("PERM")) {
			"99991231" // forever
		} else {
			licenseKey.end!!
		}
		val currentDay = DateUtil.getCurrentYYYYMMDD()
		val currentDateTime = DateUtil.getDayStart(currentDay)
		// The period is the integer difference of the two yyyyMMdd numbers, not a day count, and
		// it chooses between the 7-day and 3-day windows.
		val period = end.toInt() - start
		val notifyDateTime = if (period > 30) {
			// The product 3600_000 * 24 * 7 = 604,800,000 is computed in Int and stays below
			// Int.MAX_VALUE.
			DateUtil.getDayStart(end) - (3600_000 * 24 * 7) // (+) more than a month, before 7 days
		} else {
			DateUtil.getDayStart(end) - (3600_000 * 24 * 3) // before 3 days
		}
		// The comparison is true when today's start has reached the notify time and today's
		// yyyyMMdd string does not sort after end. Both values are eight digits, so string order
		// matches date order.
		return (currentDateTime - notifyDateTime) >= 0 && (currentDay.compareTo(end) <= 0)
	}
}
