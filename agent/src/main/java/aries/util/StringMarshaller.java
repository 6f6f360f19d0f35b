package aries.util;

import java.nio.charset.Charset;

/** The UTF-8 bytes of the string; null is written as the empty string. */
public class StringMarshaller implements Marshaller<String> {

    public static final StringMarshaller INSTANCE = new StringMarshaller();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StringMarshaller() {
    }

    @Override
    public ImmutableByteArray marshall(String value) {
        return ImmutableByteArrayFromBytes.wrap(value == null ? new byte[0] : value.getBytes(UTF8));
    }
}
