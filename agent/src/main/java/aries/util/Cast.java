package aries.util;

import aries.lang.NUMBER;
import aries.lang.TYPE;

/** Loose conversions of a value (number, text, boolean, protocol value, null) to the type wanted. */
public class Cast {

    private final Object value;

    public Cast(Object value) {
        this.value = value;
    }

    /** The text; "" for null. */
    public String cString() {
        if (value instanceof TYPE) {
            return ((TYPE) value).getStringValue();
        }
        return value == null ? "" : value.toString();
    }

    /** The number; 0 when it is none (null, not numeric text). */
    public long clong() {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof NUMBER) {
            return ((NUMBER) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String s = cString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public int cint() {
        return (int) clong();
    }

    public short cshort() {
        return (short) clong();
    }

    /** true for Boolean true, text "true" (any case) and numbers other than 0. */
    public boolean cboolean() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number || value instanceof NUMBER) {
            return clong() != 0;
        }
        return "true".equalsIgnoreCase(cString().trim());
    }
}
