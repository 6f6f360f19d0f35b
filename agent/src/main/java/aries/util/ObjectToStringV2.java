package aries.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class ObjectToStringV2 {

    private ObjectToStringV2() {
    }

    /** SimpleClassName{field=value, ...} over the instance fields, those of the superclasses first. */
    public static String toString(Object o) {
        if (o == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('{');
        append(sb, o, o.getClass());
        return sb.append('}').toString();
    }

    private static void append(StringBuilder sb, Object o, Class<?> c) {
        if (c == null || c == Object.class) {
            return;
        }
        append(sb, o, c.getSuperclass());
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            if (sb.charAt(sb.length() - 1) != '{') {
                sb.append(", ");
            }
            sb.append(f.getName()).append('=');
            try {
                f.setAccessible(true);
                Object v = f.get(o);
                sb.append(v instanceof Object[] ? Arrays.deepToString((Object[]) v) : arrayOrValue(v));
            } catch (Exception e) {
                sb.append('?');
            }
        }
    }

    private static String arrayOrValue(Object v) {
        if (v != null && v.getClass().isArray()) {
            return Arrays.deepToString(new Object[]{v}).replaceAll("^\\[|\\]$", "");
        }
        return String.valueOf(v);
    }
}
