package aries.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class IdentifiersTest {

    @Test
    void visitorIdTextGivesItsLongBack() {
        for (long seed = 0; seed < 100; seed++) {
            IdGen.initSeed(seed);
            long expected = IdGen.nextLong();
            IdGen.initSeed(seed);
            String id = IdGen.getNewId();
            assertEquals(11, id.length());
            assertEquals(expected, IdGen.base64ToLong(id));
        }
        assertEquals(0, IdGen.base64ToLong("not base64!"));
    }

    @Test
    void addressesParsedWithoutLookup() {
        assertArrayEquals(new byte[]{10, 0, 0, (byte) 255}, IpUtil.toBytesOrNull(" 10.0.0.255 "));
        assertNull(IpUtil.toBytesOrNull("10.0.0.256"));
        assertNull(IpUtil.toBytesOrNull("localhost"));
        assertEquals(16, IpUtil.toBytesOrNull("::1").length);
        assertEquals("10.0.0.255", IpUtil.toString(IpUtil.toBytesOrNull("10.0.0.255")));
        assertEquals("unknown", IpUtil.toString(null));
        assertEquals("192.168.0.9", IpUtil.toBytes("203.0.113.7, 192.168.0.9", ",", 1));
        assertEquals("203.0.113.7", IpUtil.toBytes("203.0.113.7, 192.168.0.9", null, 5));
        assertEquals(0x0A000001, IpUtil.toIntKey("10.0.0.1"));
    }
}
