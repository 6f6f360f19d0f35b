/*
 * Callback run with a boolean flag that returns a result of type R.
 */
package com.aries.view.websocket;

public interface RepeatRunV2<R> {
    R run(boolean real) throws Throwable;
}
