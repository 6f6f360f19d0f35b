package aries.util;

import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;

import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeSet;

/**
 * The children of one node of the loaded class tree (packages, then classes, then methods) for the view.
 * The tree path names the node from the root: package name parts, and last a simple class name for a class.
 */
public class ClassTreeNodeSearcher {

    public static final int PACKAGE_NODE = 1;
    public static final int CLASS_NODE = 2;
    public static final int METHOD_NODE = 3;

    private ClassTreeNodeSearcher() {
    }

    /**
     * @return TLIST of {nodeType: INT, languageType: BYTE, and packageNodeName (1), simpleClassName (2) or
     * classPartRemovedFullMethodDescription (3)}: for a class its methods, else the sub-packages and the
     * classes of the package, each sorted by name.
     */
    public static TLIST search(String[] treePath, boolean onlyProfilable, byte languageType,
            SortedMap<String, ClassInfoProvidable> classes) {
        StringBuilder sb = new StringBuilder();
        for (String part : treePath) {
            sb.append(sb.length() == 0 ? "" : ".").append(part);
        }
        String path = sb.toString();
        TLIST nodes = new TLIST();

        ClassInfoProvidable cls = path.length() == 0 ? null : classes.get(path);
        if (cls != null) {
            String[] methods = cls.getMethodDescription().clone();
            Arrays.sort(methods);
            for (String method : methods) {
                nodes.add(node(METHOD_NODE, languageType, "classPartRemovedFullMethodDescription", method));
            }
            return nodes;
        }

        String prefix = path.length() == 0 ? "" : path + ".";
        TreeSet<String> packages = new TreeSet<String>();
        TreeSet<String> simpleNames = new TreeSet<String>();
        for (ClassInfoProvidable info : classes.tailMap(prefix).values()) {
            String name = info.getClassNameOrEmpty();
            if (!name.startsWith(prefix)) {
                break;
            }
            if (onlyProfilable && !info.isCanProfile()) {
                continue;
            }
            String rest = name.substring(prefix.length());
            int dot = rest.indexOf('.');
            if (dot >= 0) {
                packages.add(rest.substring(0, dot));
            } else {
                simpleNames.add(rest);
            }
        }
        for (String p : packages) {
            nodes.add(node(PACKAGE_NODE, languageType, "packageNodeName", p));
        }
        for (String c : simpleNames) {
            nodes.add(node(CLASS_NODE, languageType, "simpleClassName", c));
        }
        return nodes;
    }

    private static TMAP node(int nodeType, byte languageType, String nameKey, String name) {
        TMAP node = new TMAP();
        node.put("nodeType", TypeConverter.toINT(nodeType));
        node.put("languageType", TypeConverter.toBYTE(languageType));
        node.put(nameKey, TypeConverter.toSTRING(name));
        return node;
    }
}
