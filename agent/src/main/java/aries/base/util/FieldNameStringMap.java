/*
 * Builds a two-way lookup between string constant values and the names of the fields that hold
 * them. toMap reads each field through FieldName.put using a null receiver, which reads static
 * fields. It stores the constant value as the key and the field name as the value. name2id holds
 * the reverse direction, so getKey finds a constant's value from its field name.
 */
package aries.base.util;

import aries.util.FieldName;
import aries.util.FieldNameInput;
import aries.util.StringKeyHashtable;

import java.lang.reflect.Field;

/**
 * Maps string values of constant fields to their field names.
 */
public class FieldNameStringMap {

    private final StringKeyHashtable table = new StringKeyHashtable();
    /**
     * This is the reverse index from field name to constant value; put and remove update it
     * together with table.
     */
    private final StringKeyHashtable name2id = new StringKeyHashtable();

    public String getKey(String name) {
        if (name == null) {
            return "";
        }
        // A null or unknown name gives an empty string rather than null, unlike getName.
        String key = (String) name2id.get(name);
        if (key != null) {
            return key;
        }
        return "";
    }

    public String getName(String key) {
        return (String) table.get(key);
    }

    public String put(String key, String value) {
        // When two fields share a value, table keeps only the later name, while name2id maps both
        // names to that value.
        name2id.put(value, key);
        return (String) table.put(key, value);
    }

    public String remove(String key) {
        String s = (String) table.remove(key);
        name2id.remove(s);
        return s;
    }

    public int size() {
        return table.size();
    }

    public String getName(String key, String string) {
        String value = getName(key);
        return value == null ? string : value;
    }

    public static FieldNameStringMap toMap(Class<?> c) {
        if (c == null) {
            return new FieldNameStringMap();
        }
        return toMap(c.getDeclaredFields(), new FieldNameStringMap());
    }

    public static FieldNameStringMap toMap(Field[] fields, final FieldNameStringMap map) {
        FieldName.put(fields, new FieldNameInput() {
            @Override
            public void put(Field field) throws IllegalAccessException {
                // field.get(null) reads the static field's current value; values that are not
                // Strings are skipped.
                Object value = field.get(null);
                String name = field.getName();
                if (value instanceof String) {
                    map.put((String) value, name);
                }
            }
        });
        return map;
    }

}
