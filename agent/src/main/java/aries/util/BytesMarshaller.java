package aries.util;

/** The bytes as they are (a copy); null is written as no bytes. */
public class BytesMarshaller implements Marshaller<byte[]> {

    public static final BytesMarshaller INSTANCE = new BytesMarshaller();

    private BytesMarshaller() {
    }

    @Override
    public ImmutableByteArray marshall(byte[] value) {
        return ImmutableByteArrayFromBytes.wrap(value == null ? new byte[0] : value.clone());
    }
}
