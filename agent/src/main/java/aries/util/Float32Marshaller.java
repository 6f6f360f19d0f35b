package aries.util;

/** The IEEE 754 bits as {@link Int32Marshaller} writes them. */
public class Float32Marshaller {

    private Float32Marshaller() {
    }

    public static ImmutableByteArray marshall(float v) {
        return Int32Marshaller.marshall(Float.floatToIntBits(v));
    }
}
