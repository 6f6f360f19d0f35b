package aries.util;

public interface Supplier<T> {

    T get();
}
