package aries.util;

import aries.lang.TLIST;
import aries.lang.TMAP;
import org.junit.jupiter.api.Test;

import java.util.SortedMap;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClassSearchTest {

    private static ClassInfoProvidable info(final String name, final String superName, final boolean profilable,
            final String... interfaces) {
        return new ClassInfoProvidable() {
            public String getClassNameOrEmpty() {
                return name;
            }

            public String getSuperClassNameOrNull() {
                return superName;
            }

            public String[] getInterfaceNames() {
                return interfaces;
            }

            public String[] getMethodDescription() {
                return new String[]{"save(Ljava/lang/Object;)V", "find(J)Ljava/lang/Object;"};
            }

            public String getClassLoaderNameOrEmpty() {
                return "app";
            }

            public boolean isCanProfile() {
                return profilable;
            }
        };
    }

    private static SortedMap<String, ClassInfoProvidable> loaded() {
        SortedMap<String, ClassInfoProvidable> m = new TreeMap<String, ClassInfoProvidable>();
        for (ClassInfoProvidable i : new ClassInfoProvidable[]{
                info("com.shop.OrderDao", "com.shop.BaseDao", true, "com.shop.Dao"),
                info("com.shop.BaseDao", "java.lang.Object", true),
                info("com.shop.Dao", null, false),
                info("com.shop.web.OrderController", "java.lang.Object", true)}) {
            m.put(i.getClassNameOrEmpty(), i);
        }
        return m;
    }

    @Test
    void classListAnswersInTheShapeTheViewReads() {
        TMAP r = ClassListSearcher.search(loaded(), (byte) 1, "ORDER", 1, true);
        assertEquals(2, StrictMap.getInt(r, "count"));
        TLIST list = StrictMap.getLIST(r, "limitedList");
        assertEquals(1, list.size());
        TMAP row = (TMAP) list.get(0);
        assertEquals("com.shop.OrderDao", StrictMap.getString(row, "className"));
        assertTrue(StrictMap.getBoolean(StrictMap.getMAP(row, "super"), "searchable"));
        assertEquals("com.shop.Dao", StrictMap.getString((TMAP) StrictMap.getLIST(row, "interfaces").get(0), "className"));

        TMAP byInterface = ClassListSearcher.search(loaded(), (byte) 3, "shop.dao", 10, false);
        assertEquals(1, StrictMap.getInt(byInterface, "count"));
        assertThrows(IllegalArgumentException.class, () -> StrictMap.getString(row, "missing"));
        assertThrows(IllegalArgumentException.class, () -> StrictMap.getMAP(row, "className"));
    }

    @Test
    void classTreeListsChildrenOfTheNode() {
        TLIST top = ClassTreeNodeSearcher.search(new String[0], false, (byte) 1, loaded());
        assertEquals(1, top.size());
        assertEquals("com", StrictMap.getString((TMAP) top.get(0), "packageNodeName"));

        TLIST shop = ClassTreeNodeSearcher.search(new String[]{"com", "shop"}, true, (byte) 1, loaded());
        assertEquals(3, shop.size());
        assertEquals(1, StrictMap.getInt((TMAP) shop.get(0), "nodeType"));
        assertEquals("web", StrictMap.getString((TMAP) shop.get(0), "packageNodeName"));
        assertEquals("BaseDao", StrictMap.getString((TMAP) shop.get(1), "simpleClassName"));
        assertEquals("OrderDao", StrictMap.getString((TMAP) shop.get(2), "simpleClassName"));

        TLIST methods = ClassTreeNodeSearcher.search(new String[]{"com", "shop", "OrderDao"}, true, (byte) 1, loaded());
        assertEquals(2, methods.size());
        TMAP first = (TMAP) methods.get(0);
        assertEquals(3, StrictMap.getInt(first, "nodeType"));
        assertEquals("find(J)Ljava/lang/Object;", StrictMap.getString(first, "classPartRemovedFullMethodDescription"));
        assertEquals(1, StrictMap.getByte(first, "languageType"));
    }
}
