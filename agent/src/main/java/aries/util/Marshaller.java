package aries.util;

/**
 * Turns a value into the raw data bytes the data server reads. A marshalled value carries no length of its
 * own: the enclosing list ({@link ByteArrayListMarshaller}) or the frame gives it.
 */
public interface Marshaller<T> {

    ImmutableByteArray marshall(T value);
}
