package com.aries.view.websocket;

public interface RepeatRunV2<R> {
    R run(boolean ready) throws Throwable;
}
