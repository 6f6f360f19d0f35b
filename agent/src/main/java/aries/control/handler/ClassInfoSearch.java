/*
 * Builds a snapshot of all loaded classes and hands it to generic searchers, either a filtered
 * flat list or a tree view addressed by treePath. Each request decodes its criteria from a TMAP
 * body through StrictMap. buildClassInfoMap then collects the loaded classes, minus configured
 * exclusions, into a name-sorted map of adapters. The adapters read class details through
 * reflection only when a searcher calls them, so that cost and any errors fall on the classes
 * actually examined.
 */
package aries.control.handler;

import aries.base.ClassFileVersion;
import aries.base.Java9;
import aries.base.JavaAgent;
import aries.base.JavaVersion;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.pointcut.PointCutUtil;
import aries.lang.STRINGS;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.util.ClassInfoProvidable;
import aries.util.ClassListSearcher;
import aries.util.ClassTreeNodeSearcher;
import aries.util.StrictMap;
import aries.util.StringSet;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.SortedMap;
import java.util.TreeMap;

public class ClassInfoSearch {

    public static TMAP searchLoadedClasses(CommandRequest cmd) {
        TMAP searchCondition = (TMAP) TypeUtil.next(cmd.body, 0);

        // All four criteria are read with StrictMap getters and passed unchanged to
        // ClassListSearcher along with a freshly built class map.
        byte searchType = StrictMap.getByte(searchCondition, "searchType");
        String keyword = StrictMap.getString(searchCondition, "keyword");
        int countLimit = StrictMap.getInt(searchCondition, "countLimit");
        boolean onlyProfilable = StrictMap.getBoolean(searchCondition, "onlyProfilable");

        return ClassListSearcher.search(buildClassInfoMap(), searchType, keyword, countLimit, onlyProfilable);
    }

    public static TLIST searchClassTree(CommandRequest cmd) {
        TMAP condition = (TMAP) TypeUtil.next(cmd.body, 0);

        boolean onlyProfilable = StrictMap.getBoolean(condition, "onlyProfilable");
        STRINGS treePath = TypeConverter.toSTRINGS(StrictMap.getSTRINGS(condition, "treePath"));

        return ClassTreeNodeSearcher.search(treePath.value, onlyProfilable, (byte) 1, buildClassInfoMap());
    }

    private static SortedMap buildClassInfoMap() {
        // Keys are class names, so same-named classes from different loaders collapse to one
        // entry, with the later one in getAllLoadedClasses order replacing the earlier.
        SortedMap ret = new TreeMap();
        StringSet excludedClasses = ConfigCache.getStringSet("_exclude_agent_class");

        Class[] classes = JavaAgent.getAllLoadedClasses();
        for (Class clazz : classes) {
            // When _exclude_agent_class is unset every class is kept; otherwise a class is dropped
            // when the set's startsWith test matches its name.
            if (excludedClasses == null || !excludedClasses.startsWith(clazz.getName())) {
                ret.put(clazz.getName(), classInfoOf(clazz));
            }
        }
        return ret;
    }

    private static ClassInfoProvidable classInfoOf(final Class<?> clazz) {
        return new ClassInfoProvidable() {
            public String getClassNameOrEmpty() {
                return clazz.getName();
            }

            public String getSuperClassNameOrNull() {
                Class superClass = clazz.getSuperclass();
                return superClass != null ? superClass.getName() : null;
            }

            public String[] getInterfaceNames() {
                Class[] interfaces = clazz.getInterfaces();
                String[] ret = new String[interfaces.length];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = interfaces[i].getName();
                }
                return ret;
            }

            public String[] getMethodDescription() {
                try {
                    Method[] methods = clazz.getDeclaredMethods();
                    String[] ret = new String[methods.length];
                    for (int i = 0; i < ret.length; i++) {
                        ret[i] = PointCutUtil.getDescriptor(methods[i]);
                    }
                    return ret;
                } catch (NoClassDefFoundError e) {
                    Logger.info("I001", getClassNameOrEmpty() + " => " + e.getMessage());
                    return new String[0];
                }
            }

            public String getClassLoaderNameOrEmpty() {
                ClassLoader classLoader = getClassLoader();
                // A null loader is reported by a fixed bootstrap label. When
                // JavaVersion.isGreaterThan(JAVA_V9) holds, the module is appended after a space.
                String classLoaderNameOrEmpty = classLoader != null ? classLoader.toString() : "BootstrapClassLoader";
                if(JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V9) ) {
                    classLoaderNameOrEmpty += " " + Java9.getModule(clazz);
                }
                return classLoaderNameOrEmpty;
            }

            public boolean isCanProfile() {
                // A class counts as profilable only if it is not an interface and neither its name
                // nor its loader matches an ignore pattern.
                int result = 0;
                if (clazz.isInterface())
                    result = 1;

                if (PointCutUtil.ignorePattern(clazz.getName(), false))
                    result = 1;

                if (PointCutUtil.ignorePattern(getClassLoader()))
                    result = 1;
                return result == 0;
            }

            private ClassLoader getClassLoader() {
                // The loader is fetched inside doPrivileged. A SecurityException is logged and
                // treated as a null loader, which the name method then labels bootstrap.
                return (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
                    public ClassLoader run() {
                        try {
                            return clazz.getClassLoader();
                        } catch (SecurityException e) {
                            Logger.debug("I001", e);
                            return null;
                        }
                    }
                });
            }
        };
    }

}
