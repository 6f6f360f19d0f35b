package aries.util;

/** A function (for Java 6 callers, which have no java.util.function). */
public interface Function<T, R> {

    R get(T value);
}
