package aries.util;

public class AESBytesSerializationFactory {

    private AESBytesSerializationFactory() {
    }

    /** key: 16, 24 or 32 bytes. */
    public static AESBytesSerialization create(byte[] key) {
        return new AESBytesSerialization(key);
    }
}
