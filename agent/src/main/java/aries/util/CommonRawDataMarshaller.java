package aries.util;

public class CommonRawDataMarshaller {

    private CommonRawDataMarshaller() {
    }

    /** An error detail: the error type (Int16) and the message text hash (shrank Int32, 0 when none). */
    public static ImmutableByteArray marshallErrorDetail(short errorType, int messageTextKeyOrZero) {
        return ByteArrayListMarshaller.marshall(Int16Marshaller.marshall(errorType),
                ShrankInt32Marshaller.marshall(messageTextKeyOrZero));
    }
}
