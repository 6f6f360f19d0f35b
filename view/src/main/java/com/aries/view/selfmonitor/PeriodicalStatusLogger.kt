/*
 * Once start is called, a scheduled job logs the monitor's summary on an hourly interval, 3600000
 * ms.
 */
package com.aries.view.selfmonitor

import com.aries.view.Logger
import com.aries.view.concurrent.ViewServerManagedExecutors

object PeriodicalStatusLogger {
    fun start() {
        ViewServerManagedExecutors.INSTANCE.scheduleFinishJob(3600000, ViewServerManagedExecutors.SELF_STATISTIC_COLLECTOR) {
            Logger.info(MonitorRepresentation.toLog())
        }
    }
}
