package aries.util;

import aries.base.util.RawDataMarshaller;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MarshallersTest {

    private static byte[] bytes(ImmutableByteArray a) {
        return BytesFromImmutableByteArray.create(a);
    }

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    /** The sign extension the data server applies to a shrank value. */
    private static long unshrink(byte[] b) {
        long v = b.length == 0 ? 0 : b[0];
        for (int i = 1; i < b.length; i++) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    @Test
    void recordThroughRawDataMarshallerHasTheListLayout() {
        ImmutableByteArray record = RawDataMarshaller.marshallVarLengthList(
                RawDataMarshaller.marshallInt32(0x01020304),
                RawDataMarshaller.marshallShrankInt64(0),
                RawDataMarshaller.marshallString("ab"),
                NullableMarshaller.marshall(StringMarshaller.INSTANCE, null),
                NullableMarshaller.marshall(StringMarshaller.INSTANCE, "c"),
                RawDataMarshaller.marshallShrankBoolean(true));
        assertArrayEquals(b(6, 4, 1, 2, 3, 4, 0, 2, 'a', 'b', 0, 2, 1, 'c', 1, 1), bytes(record));
        assertEquals(16, record.length());
        assertEquals("[06040102030400026162000201630101]", record.toString());
    }

    @Test
    void shrankIntegersAreTheFewestSignExtendedBytes() {
        assertArrayEquals(b(), bytes(ShrankInt64Marshaller.marshall(0)));
        assertArrayEquals(b(0xFF), bytes(ShrankInt32Marshaller.marshall(-1)));
        assertArrayEquals(b(0x7F), bytes(ShrankInt16Marshaller.marshall((short) 127)));
        assertArrayEquals(b(0x00, 0x80), bytes(ShrankInt32Marshaller.marshall(128)));
        assertArrayEquals(b(0xFF, 0x7F), bytes(ShrankInt64Marshaller.marshall(-129)));
        assertEquals(8, ShrankInt64Marshaller.marshall(Long.MIN_VALUE).length());
        long[] samples = {1, -1, 255, 256, -256, 65535, Integer.MAX_VALUE, Integer.MIN_VALUE, 1L << 40, Long.MAX_VALUE};
        for (long v : samples) {
            assertEquals(v, unshrink(bytes(ShrankInt64Marshaller.marshall(v))), "value " + v);
        }
    }

    @Test
    void listLengthsAboveSevenBitsTakeTwoVarintBytes() {
        byte[] big = new byte[200];
        byte[] list = bytes(ByteArrayListMarshaller.marshall(ImmutableByteArrayFromBytes.wrap(big)));
        assertEquals(1 + 2 + 200, list.length);
        assertArrayEquals(b(1, 0xC8, 0x01), java.util.Arrays.copyOf(list, 3));
    }

    @Test
    void arrayOfValuesMarshalledAsListOfItems() {
        ImmutableByteArray list = ImmutableListMarshaller.wrap(ShrankInt32Marshaller.INSTANCE)
                .marshall(ImmutableListUsingArray.wrap(new Integer[]{0, 300}));
        assertArrayEquals(b(2, 0, 2, 0x01, 0x2C), bytes(list));
        byte[] merged = bytes(MergedImmutableByteArray.create(Int16Marshaller.marshall((short) -2),
                Int64Marshaller.marshall(1), Float32Marshaller.marshall(1.0f)));
        assertArrayEquals(b(0xFF, 0xFE, 0, 0, 0, 0, 0, 0, 0, 1, 0x3F, 0x80, 0, 0), merged);
    }
}
