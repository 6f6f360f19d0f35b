package aries.util;

public interface Consumer<T> {

    void consume(T value);
}
