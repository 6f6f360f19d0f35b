package com.aries.view.api

/** Calls a data server command of the API's command group and gives the deserialized answer. */
interface SuspendedCommandCaller {
    suspend fun <O : Any> call(domainId: Short, level2: Byte, param: Any): O
}
