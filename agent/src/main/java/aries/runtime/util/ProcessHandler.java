package aries.runtime.util;

public interface ProcessHandler {
    void process();
}
