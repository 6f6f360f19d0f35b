/*
 * Supplies a data server call timeout in milliseconds, read from a system property and defaulting
 * to 4000.
 */
package com.aries.view.service.perf

class DashboardCommandCallTimeout : DataServerCallTimeoutMillis {

    /**
     * The property is read again on every call, so a runtime change takes effect at once; a
     * non-numeric value makes toInt throw NumberFormatException.
     */
    override fun intValue(): Int =
        System.getProperty(
            "jennifer.dashboard.command.call.timeout.millis",
            "4000"
        ).toInt()

}
