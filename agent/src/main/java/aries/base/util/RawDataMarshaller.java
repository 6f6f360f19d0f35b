/*
 * Offers static shortcuts that each forward a single value to one marshaller in aries.util and
 * return the resulting ImmutableByteArray. String and byte[] go through the shared INSTANCE
 * objects of their marshallers. The other types go through static marshall methods.
 */
package aries.base.util;

import aries.util.ByteArrayListMarshaller;
import aries.util.ByteMarshaller;
import aries.util.BytesMarshaller;
import aries.util.Float32Marshaller;
import aries.util.ImmutableByteArray;
import aries.util.Int16Marshaller;
import aries.util.Int32Marshaller;
import aries.util.Int64Marshaller;
import aries.util.ShrankBooleanMarshaller;
import aries.util.ShrankInt32Marshaller;
import aries.util.ShrankInt64Marshaller;
import aries.util.StringMarshaller;

public class RawDataMarshaller {

    /**
     * Combines arrays that are already marshalled into one result through ByteArrayListMarshaller.
     * Callers typically build each element with the single-value methods below.
     */
    public static ImmutableByteArray marshallVarLengthList(
            final ImmutableByteArray... data) {
        return ByteArrayListMarshaller.marshall(data);
    }

    public static ImmutableByteArray marshallString(final String s) {
        return StringMarshaller.INSTANCE.marshall(s);
    }

    /**
     * Uses ShrankInt32Marshaller instead of Int32Marshaller; both take the same int. The two give
     * separate encodings, and the reader must use the matching one.
     */
    public static ImmutableByteArray marshallShrankInt32(final int v) {
        return ShrankInt32Marshaller.marshall(v);
    }

    public static ImmutableByteArray marshallFloat32(final float value) {
        return Float32Marshaller.marshall(value);
    }

    public static ImmutableByteArray marshallInt32(final int v) {
        return Int32Marshaller.marshall(v);
    }

    public static ImmutableByteArray marshallInt64(final long v) {
        return Int64Marshaller.marshall(v);
    }

    /**
     * The same split as for int applies here: the Shrank and plain Int64 forms are not
     * interchangeable for a reader.
     */
    public static ImmutableByteArray marshallShrankInt64(final long v) {
        return ShrankInt64Marshaller.marshall(v);
    }

    public static ImmutableByteArray marshallInt16(final short v) {
        return Int16Marshaller.marshall(v);
    }

    public static ImmutableByteArray marshallByte(final byte v) {
        return ByteMarshaller.marshall(v);
    }

    public static ImmutableByteArray marshallBytes(final byte[] array) {
        return BytesMarshaller.INSTANCE.marshall(array);
    }

    public static ImmutableByteArray marshallShrankBoolean(final boolean bool) {
        return ShrankBooleanMarshaller.marshall(bool);
    }
}
