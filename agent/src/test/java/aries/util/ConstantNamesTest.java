package aries.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConstantNamesTest {

    public static class Codes {
        public static final byte FIRST = 3;
        public static final short SECOND = 1;
        public static final int THIRD = 2;
        public static final String TEXT = "text";
        public static final String OTHER = "other";
        public static final String[] LIST = {"a", "b"};
        public final int notStatic = 9;
    }

    public static class MoreCodes extends Codes {
        public static final String EXTRA = "extra";
    }

    @Test
    void codesAndNamesInDeclarationOrder() {
        FieldNameMap m = FieldNameMap.toMap(Codes.class);
        assertEquals("SECOND", m.getName(1));
        assertNull(m.getName(9));
        assertEquals(2, m.getKey("THIRD"));
        assertEquals(0, m.getKey("NONE"));
        assertArrayEquals(new int[]{3, 1, 2}, m.keyArray());
        IntEnumeration e = m.keys();
        assertTrue(e.hasMoreInt());
        assertEquals(3, e.nextInt());

        FieldNameVector v = FieldNameVector.toMap(MoreCodes.class, false, true);
        assertEquals(3, v.size());
        assertEquals("text", v.get(0));
        assertEquals(2, v.getIndex("extra"));
        assertFalse(FieldNameVector.toMap(MoreCodes.class).hasName("text"));

        FieldNameObjectMap defaults = FieldNameObjectMap.toMap(Codes.class);
        assertEquals("other", defaults.get("OTHER"));
        assertEquals("a,b", defaults.getName("LIST"));
        assertNull(defaults.getName("notStatic"));
    }
}
