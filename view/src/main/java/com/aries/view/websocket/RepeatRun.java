/*
 * Deprecated callback taking a boolean flag; RepeatRunV2 also returns a result.
 */
package com.aries.view.websocket;

@Deprecated
public interface RepeatRun {
    void run(boolean real) throws Throwable;
}
