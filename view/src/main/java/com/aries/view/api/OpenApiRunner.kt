/*
 * Runs a block and returns its result; any throwable is logged as a warning and rethrown
 * unchanged.
 */
package com.aries.view.api

import com.aries.view.Logger
import com.aries.view.core.nio.DataServerException

object OpenApiRunner {
	@Throws(DataServerException::class)
	fun <T> run(block: Block<T>): T {
		try {
			return block.run()
		} catch (t: Throwable) {
			Logger.warn(t)
			throw t
		}
	}

	interface Block<T> {
		@Throws(Exception::class)
		fun run(): T
	}
}
