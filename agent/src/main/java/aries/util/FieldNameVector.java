package aries.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The values of the static String fields of a class, in declaration order (a TABLE's columns, a set of names). */
public class FieldNameVector {

    private final List<String> values = new ArrayList<String>();
    private final StringSet set = new StringSet();

    public static FieldNameVector toMap(Class<?> c) {
        return toMap(c, false, false);
    }

    public static FieldNameVector toMap(Class<?> c, boolean includeNonPublic, boolean includeInherited) {
        final FieldNameVector v = new FieldNameVector();
        FieldName.put(FieldName.fields(c, includeNonPublic, includeInherited), new FieldNameInput() {
            @Override
            public void put(Field field) throws IllegalAccessException {
                Object value = field.get(null);
                if (value instanceof String && !v.set.contains((String) value)) {
                    v.values.add((String) value);
                    v.set.put((String) value);
                }
            }
        });
        return v;
    }

    public int size() {
        return values.size();
    }

    public String get(int index) {
        return values.get(index);
    }

    public boolean hasName(String name) {
        return name != null && set.contains(name);
    }

    /** The index of the name, -1 when it is not there. */
    public int getIndex(String name) {
        return values.indexOf(name);
    }
}
