package aries.util;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Field name to the value of the static field, for a class of constants or defaults. */
public class FieldNameObjectMap {

    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public static FieldNameObjectMap toMap(Class<?> c) {
        return toMap(c, false, false);
    }

    public static FieldNameObjectMap toMap(Class<?> c, boolean includeNonPublic, boolean includeInherited) {
        final FieldNameObjectMap m = new FieldNameObjectMap();
        FieldName.put(FieldName.fields(c, includeNonPublic, includeInherited), new FieldNameInput() {
            @Override
            public void put(Field field) throws IllegalAccessException {
                m.map.put(field.getName(), field.get(null));
            }
        });
        return m;
    }

    public Object get(String name) {
        return map.get(name);
    }

    /** The value as settings text (a set, list or array as its comma separated items), null when there is none. */
    public String getName(String name) {
        Object v = map.get(name);
        if (v instanceof Object[]) {
            return StringUtils.arrayToString((Object[]) v, ",");
        }
        if (v instanceof Collection) {
            return StringUtils.arrayToString(((Collection<?>) v).toArray(), ",");
        }
        return v == null ? null : v.toString();
    }

    public boolean hasName(String name) {
        return map.containsKey(name);
    }

    public int size() {
        return map.size();
    }
}
