package com.aries.view.websocket;

@Deprecated
public interface RepeatRun {
    void run(boolean ready) throws Throwable;
}
