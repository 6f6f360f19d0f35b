package aries.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Code to name for the static byte/short/int constants of a class, and back. */
public class FieldNameMap {

    private final IntKeyHashtable<String> names = new IntKeyHashtable<String>();
    private final StringKeyHashtable<Integer> keys = new StringKeyHashtable<Integer>();
    private final List<Integer> order = new ArrayList<Integer>();

    public static FieldNameMap toMap(Class<?> c) {
        final FieldNameMap m = new FieldNameMap();
        FieldName.put(FieldName.fields(c, false, false), new FieldNameInput() {
            @Override
            public void put(Field field) throws IllegalAccessException {
                Object v = field.get(null);
                if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                    m.put(((Number) v).intValue(), field.getName());
                }
            }
        });
        return m;
    }

    private void put(int key, String name) {
        if (!names.containsKey(key)) {
            order.add(key);
        }
        names.put(key, name);
        keys.put(name, Integer.valueOf(key));
    }

    /** The name of the code, null when none. */
    public String getName(int key) {
        return names.get(key);
    }

    public String getName(short key) {
        return getName((int) key);
    }

    public String getName(byte key) {
        return getName((int) key);
    }

    /** The code of the name, 0 when none. */
    public int getKey(String name) {
        Integer key = name == null ? null : keys.get(name);
        return key == null ? 0 : key.intValue();
    }

    public short getShortKey(String name) {
        return (short) getKey(name);
    }

    public byte getByteKey(String name) {
        return (byte) getKey(name);
    }

    public boolean hasName(String name) {
        return name != null && keys.containsKey(name);
    }

    public int size() {
        return order.size();
    }

    /** The codes in declaration order. */
    public int[] keyArray() {
        int[] k = new int[order.size()];
        for (int i = 0; i < k.length; i++) {
            k[i] = order.get(i);
        }
        return k;
    }

    public short[] shortKeys() {
        int[] k = keyArray();
        short[] s = new short[k.length];
        for (int i = 0; i < k.length; i++) {
            s[i] = (short) k[i];
        }
        return s;
    }

    public IntEnumeration keys() {
        int[] k = keyArray();
        return IntSet.enumerate(k);
    }
}
