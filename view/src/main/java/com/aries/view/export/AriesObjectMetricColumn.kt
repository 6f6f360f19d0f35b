/*
 * Describes one export column: its name, how values convert, and which metric feeds it.
 */
package com.aries.view.export

class AriesObjectMetricColumn(val name: String, val action: AriesObjectMetricColumnAction, val metricId: Short)
