/*
 * Variant of ClassPointCutMap whose keys are class-name patterns. Each pattern gets an inverted
 * MethodPointCut2 and a StringCompare, and getByClass returns the pointcut of the first pattern
 * whose comparer includes the class name.
 */
package aries.control.pointcut;

import aries.base.log.Logger;
import aries.util.HashedVector;
import aries.util.StringCompare;
import aries.util.StringUtils;

/**
 * Wildcard
 */
public class WildcardPointCutMap extends ClassPointCutMap {
    private HashedVector compares = new HashedVector();

    public WildcardPointCutMap() {
    }

    @Override
    public synchronized void addMethod(String classNamePattern, String methodNames) {
        try {
            MethodPointCut2 p = (MethodPointCut2) pointCuts.get(classNamePattern);

            if (p == null) {
                p = new MethodPointCut2(true);
                pointCuts.put(classNamePattern, p);
                // A comparer is added only together with a new pointcut, so compares and pointCuts
                // gain their entries in step.
                compares.put(classNamePattern, new StringCompare(classNamePattern));
            }
            if (StringUtils.isNotNone(methodNames)) {
                p.addPattern(methodNames);
            }
        }
        catch (Exception e) {
            Logger.info("I001", e);
        }
    }

    @Override
    public MethodPointCut2 getByClass(String classname) {
        // Pairs the i-th comparer with the i-th pointcut; the lowest matching position wins, and
        // null means no pattern includes the name.
        for (int i = 0; i < compares.size(); i++) {
            if (((StringCompare) compares.get(i)).include(classname)) {
                return (MethodPointCut2) pointCuts.get(i);
            }
        }
        return null;
    }

    public static WildcardPointCutMap fromSpecs2(String[] classNames) {
        WildcardPointCutMap pointCuts = new WildcardPointCutMap();

        if (classNames != null) {
            for (String className : classNames) {
                pointCuts.addSpec(className);
            }
        }
        return pointCuts;
    }
}
