package com.aries.view.cache

import com.aries.data.util.JavaObjectSerializer
import com.aries.view.core.nio.DataServerCommandResponseFuture

/** The answer to a sent request whose body is a Java-serialized T. */
class PendingResponse<T>(private val future: DataServerCommandResponseFuture) {
    fun response(): T = JavaObjectSerializer.unmarshall<T>(future.get().nullableBody)
}
