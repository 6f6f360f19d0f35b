package com.aries.view.service.mng

/**
 * 通知の降順ソート用のComparatorです。
 *
 */
internal object EventRuleServiceEventNotifyListAllClosure : java.util.Comparator<Map<String, Any?>> {
    override fun compare(row1: Map<String, Any?>, row2: Map<String, Any?>): Int {
        val wt1 = row1["time"] as Long
        val wt2 = row2["time"] as Long
        return wt2.compareTo(wt1)
    }
}
