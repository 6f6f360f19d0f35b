/*
 * Updates a domain's data keep durations from the path "keep-duration/<domainId>/put" and three
 * day-count query parameters. The current setting is read first so that its auto-backup fields are
 * written back unchanged.
 */
package com.aries.view.api

import com.aries.data.command.DataManagingSetting
import com.aries.view.service.mng.DataServerServiceImpl

object DBManageApi {
  fun process(subPath: List<String>, query: Map<String, String>): JsonResponse {
    // A mismatch throws IllegalStateException; fewer than three segments throw
    // IndexOutOfBoundsException.
    check(subPath[0] == "keep-duration")
    val domainId = subPath[1].toShort()

    check(subPath[2] == "put")
    // A missing parameter throws NullPointerException, and a non-numeric one throws
    // NumberFormatException.
    val transaction = query["transactionDayCount"]!!.toInt()
    val realtime = query["realtimeDayCount"]!!.toInt()
    val statistic = query["statisticDayCount"]!!.toInt()

    var exist = DataServerServiceImpl.callGetDataManagingSetting(domainId)
    // The constructor takes statistic, realtime and transaction, the reverse of the order they are
    // read in.
    val dataManagingSetting = DataManagingSetting(
      statistic,
      realtime,
      transaction,
      exist.autoBackup,
      exist.autoBackupTimeOffsetFromDayStart,
      exist.autoBackupTargetDayOffSetFromToday
    )
    DataServerServiceImpl.callSetDataManagingSetting(domainId, dataManagingSetting)
    return JsonResponse("OK")
  }
}
