package aries.util;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class AESBytesFromBytes {

    private AESBytesFromBytes() {
    }

    /** The bytes encrypted with serializationOrNull, or the bytes themselves when there is none. */
    public static byte[] wrapIfPossible(AESBytesSerialization serializationOrNull, byte[] bytes)
            throws BadPaddingException, IllegalBlockSizeException {
        return serializationOrNull == null ? bytes : serializationOrNull.serialize(bytes);
    }
}
