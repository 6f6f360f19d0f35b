/*
 * Java-side callback that receives a Kotlin Continuation and may throw.
 */
package com.aries.view.service.perf;

import kotlin.coroutines.Continuation;

public interface FunctionFromSuspend<R> {
    Object invoke(Continuation<? super R> cont) throws Exception;
}
