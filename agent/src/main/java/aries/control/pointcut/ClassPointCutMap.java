/*
 * Holds one MethodPointCut2 per exact class name. addSpec splits a spec with
 * PointCutUtil.divideClassMethod and passes the class and method parts to addMethod, which creates
 * the class's pointcut on first use and adds the method pattern to it. Lookups return the pointcut
 * for one name, or the first hit in an array of names. The static factories build a map from a
 * spec array or from the keys of a table.
 */
package aries.control.pointcut;

import aries.base.log.Logger;
import aries.control.util.EmptyUtil;
import aries.util.HashedVector;
import aries.util.StringKeyHashtable;
import aries.util.StringUtils;

import java.util.Collections;

/**
 * Pointcut。
 */
public class ClassPointCutMap {
    /**
     * Keyed by class name; WildcardPointCutMap reads and fills this same field with its own keys.
     */
    HashedVector pointCuts = new HashedVector();

    public void addSpec(String classAndMethod) {
        try {
            if (StringUtils.isNone(classAndMethod)) {
                return;
            }
            String spec[] = PointCutUtil.divideClassMethod(classAndMethod.trim());

            // Specs for java.lang.Object, or with an empty class part, are dropped; any exception
            // is logged and the spec is skipped.
            if (!"java.lang.Object".equals(spec[0]) && StringUtils.isNotNone(spec[0])) {
                addMethod(spec[0], spec[1]);
            }
        }
        catch (Exception e) {
            Logger.info("I001", e);
        }
    }

    public synchronized void addMethod(String className, String methodNames) {
        try {
            MethodPointCut2 p = (MethodPointCut2) pointCuts.get(className);

            // A class given without methods still gets an empty, non-inverted pointcut, and
            // include with plain=false treats an empty set as matching every method.
            if (p == null) {
                p = new MethodPointCut2(false);
                pointCuts.put(className, p);
            }

            if (StringUtils.isNotNone(methodNames)) {
                p.addPattern(methodNames);
            }
        }
        catch (Exception e) {
            Logger.info("I001", e);
        }
    }

    private MethodPointCut2 findFirst(String[] classnames) {
        if (EmptyUtil.isEmpty(classnames)) {
            return null;
        }

        Object p;
        // Array order decides: for {"a.B", "a.C"} with both registered, the pointcut of a.B is
        // returned.
        for (int i = 0; i < classnames.length; i++) {
            if ((p = pointCuts.get(classnames[i])) != null) {
                return (MethodPointCut2) p;
            }
        }
        return null;
    }

    public MethodPointCut2 getPointCut(String classname) {
        return (MethodPointCut2) pointCuts.get(classname);
    }
    
    public MethodPointCut2 findByClasses(String[] classnames) {
        return findFirst(classnames);
    }

    public MethodPointCut2 getMatch(String[] classNames) {
        return findFirst(classNames);
    }

    public MethodPointCut2 getByClass(String classname) {
        return (MethodPointCut2) pointCuts.get(classname);
    }

    public boolean isEmpty() {
        return pointCuts.isEmpty();
    }

    public boolean containsClass(Object classname) {
        return pointCuts.containsKey(classname);
    }

    public static ClassPointCutMap fromSpecs(String[] classNames) {
        if (EmptyUtil.isEmpty(classNames)) {
            return new ClassPointCutMap();
        }

        ClassPointCutMap pointCuts = new ClassPointCutMap();

        for (String className : classNames) {
            pointCuts.addSpec(className);
        }
        return pointCuts;
    }

    public static ClassPointCutMap fromTable(StringKeyHashtable table) {
        String[] list = null;
        // The table's keys, not its values, are the specs; a null or empty table leaves list null,
        // so fromSpecs returns an empty map.
        if (table != null && !table.isEmpty()) {
            list = new String[table.size()];
            Collections.list(table.keys()).toArray(list);
        }
        return fromSpecs(list);
    }

}
