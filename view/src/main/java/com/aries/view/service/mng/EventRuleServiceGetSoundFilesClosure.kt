package com.aries.view.service.mng

/**
 * 音声ファイルのデータの降順ソート用：
 */
internal object EventRuleServiceGetSoundFilesClosure : java.util.Comparator<MutableMap<String, Any?>> {
    override fun compare(row1: MutableMap<String, Any?>, row2: MutableMap<String, Any?>): Int {
        val key1 = row1["key"] as Int
        val key2 = row2["key"] as Int
        return key2.compareTo(key1)
    }
}
