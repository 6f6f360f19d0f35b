package aries.util;

import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;

import java.util.Map;
import java.util.SortedMap;

/**
 * Searches the loaded classes (class name to {@link ClassInfoProvidable}) for the view's class list: by
 * class name (searchType 1), super class name (2) or interface name (3) containing the keyword, ignoring case.
 */
public class ClassListSearcher {

    public static final byte BY_CLASS_NAME = 1;
    public static final byte BY_SUPER_CLASS_NAME = 2;
    public static final byte BY_INTERFACE_NAME = 3;

    private ClassListSearcher() {
    }

    /**
     * @return {count: INT all matches, languageType: BYTE 1 (Java), limitedList: TLIST of the first countLimit
     * matches, each {className, classLoaderNameOrEmpty, interfaces: TLIST of {className, searchable},
     * super: {className, searchable} when it has one}}; searchable tells whether that class is loaded too.
     */
    public static TMAP search(SortedMap<String, ClassInfoProvidable> classes, byte searchType, String keyword,
            int countLimit, boolean onlyProfilable) {
        String key = keyword == null ? "" : keyword.toLowerCase();
        TLIST list = new TLIST();
        int count = 0;
        for (Map.Entry<String, ClassInfoProvidable> e : classes.entrySet()) {
            ClassInfoProvidable info = e.getValue();
            if ((onlyProfilable && !info.isCanProfile()) || !matches(info, searchType, key)) {
                continue;
            }
            if (count++ < countLimit) {
                list.add(row(classes, info));
            }
        }
        TMAP result = new TMAP();
        result.put("count", TypeConverter.toINT(count));
        result.put("languageType", TypeConverter.toBYTE((byte) 1));
        result.put("limitedList", list);
        return result;
    }

    private static boolean matches(ClassInfoProvidable info, byte searchType, String key) {
        switch (searchType) {
            case BY_SUPER_CLASS_NAME:
                return contains(info.getSuperClassNameOrNull(), key);
            case BY_INTERFACE_NAME:
                for (String name : info.getInterfaceNames()) {
                    if (contains(name, key)) {
                        return true;
                    }
                }
                return false;
            default:
                return contains(info.getClassNameOrEmpty(), key);
        }
    }

    private static boolean contains(String name, String lowerKey) {
        return name != null && name.toLowerCase().contains(lowerKey);
    }

    private static TMAP row(Map<String, ClassInfoProvidable> classes, ClassInfoProvidable info) {
        TMAP row = new TMAP();
        row.put("className", TypeConverter.toSTRING(info.getClassNameOrEmpty()));
        row.put("classLoaderNameOrEmpty", TypeConverter.toSTRING(info.getClassLoaderNameOrEmpty()));
        TLIST interfaces = new TLIST();
        for (String name : info.getInterfaceNames()) {
            interfaces.add(reference(classes, name));
        }
        row.put("interfaces", interfaces);
        if (info.getSuperClassNameOrNull() != null) {
            row.put("super", reference(classes, info.getSuperClassNameOrNull()));
        }
        return row;
    }

    private static TMAP reference(Map<String, ClassInfoProvidable> classes, String className) {
        TMAP ref = new TMAP();
        ref.put("className", TypeConverter.toSTRING(className));
        ref.put("searchable", TypeConverter.toBOOL(classes.containsKey(className)));
        return ref;
    }
}
