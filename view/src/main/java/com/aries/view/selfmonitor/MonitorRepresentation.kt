package com.aries.view.selfmonitor

/** The view server's own status (CPU, GC, network traffic, running background jobs) as the hourly log text. */
class MonitorRepresentation {
    companion object {
        fun toLog(): String {
            val out = StringBuilder(System.lineSeparator())
            StatusTextConstructor.printCpuStatus(out)
            StatusTextConstructor.printGC(out)
            StatusTextConstructor.printNetworkTraffic(out, "NETWORK TRAFFIC")
            StatusTextConstructor.printRunningMyBackgroundJobs(out)
            return out.toString()
        }
    }
}
