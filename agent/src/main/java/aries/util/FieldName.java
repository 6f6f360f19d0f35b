package aries.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Walks the static fields of a constants class. */
public class FieldName {

    private FieldName() {
    }

    /** Hands every static field to the input; a field it cannot read is skipped. */
    public static void put(Field[] fields, FieldNameInput input) {
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                input.put(field);
            } catch (IllegalAccessException e) {
                // not readable: not a constant of the class
            }
        }
    }

    /**
     * The fields of c in declaration order: its public ones, or all its own when includeNonPublic; with
     * includeInherited, those of its superclasses come first.
     */
    static Field[] fields(Class<?> c, boolean includeNonPublic, boolean includeInherited) {
        List<Field> list = new ArrayList<Field>();
        if (includeInherited && c.getSuperclass() != null && c.getSuperclass() != Object.class) {
            for (Field f : fields(c.getSuperclass(), includeNonPublic, true)) {
                list.add(f);
            }
        }
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isPublic(f.getModifiers())) {
                list.add(f);
            } else if (includeNonPublic) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list.toArray(new Field[0]);
    }
}
