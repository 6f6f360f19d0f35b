package aries.util;

import java.util.AbstractList;

/** A read-only list view of an array. */
public class ImmutableListUsingArray<T> extends AbstractList<T> {

    private final T[] array;

    private ImmutableListUsingArray(T[] array) {
        this.array = array;
    }

    public static <T> ImmutableListUsingArray<T> wrap(T[] array) {
        return new ImmutableListUsingArray<T>(array);
    }

    @Override
    public T get(int index) {
        return array[index];
    }

    @Override
    public int size() {
        return array.length;
    }
}
