/*
 * Lists the websocket kinds: realtime data, big data, topology status, push.
 */
package com.aries.view.websocket

enum class WebsocketType {

    /**
     * 实时数据类型
     */
    REALTIME,

    BIGDATA,


    /**
     * 拓扑状态类型
     */
    TOPOLOGY,

    PUSH

}
