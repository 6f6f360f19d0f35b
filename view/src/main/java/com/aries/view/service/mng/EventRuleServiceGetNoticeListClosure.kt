package com.aries.view.service.mng

/**
 * お知らせの降順ソート用のComparatorです。
 *
 */
internal object EventRuleServiceGetNoticeListClosure : java.util.Comparator<Map<String, Any?>> {
    override fun compare(row1: Map<String, Any?>, row2: Map<String, Any?>): Int {
        val key1 = row1["endTime"] as Long
        val key2 = row2["endTime"] as Long
        return key2.compareTo(key1)
    }
}
