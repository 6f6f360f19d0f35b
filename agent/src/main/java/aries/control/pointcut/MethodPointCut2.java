/*
 * Set of method patterns for one class, stored as PointCutKey entries in an ObjectHashSet and
 * queried through include.
 */
package aries.control.pointcut;

import aries.control.util.ObjectHashSet;

public class MethodPointCut2 {
    private ObjectHashSet patterns = new ObjectHashSet();
    /**
     * Only stored and reported by isInverted; include does not read it.
     */
    private boolean inverted = false;

    public MethodPointCut2() {
    }

    public MethodPointCut2(boolean i) {
        this.inverted = i;
    }

    public boolean isInverted() {
        return inverted;
    }

    public int size() {
        return patterns.size();
    }

    public boolean isEmpty() {
        return patterns.isEmpty();
    }

    public void addPattern(String p) {
        // Splits at the first "(": "run(I)V" becomes name "run" with descriptor "(I)V", while
        // "run" alone gets a null descriptor.
        int i = p.indexOf("(");
        if (i < 0) {
            patterns.put(new PointCutKey(p, null));
        }
        else {
            patterns.put(new PointCutKey(p.substring(0, i), p.substring(i)));
        }
    }

    public boolean include(String key, String method) {
        return include(key, method, false);
    }

    /**
     * @param plain true: an empty pattern set matches nothing, false: an empty pattern set matches everything
     */
    public boolean include(String key, String method, boolean plain) {
        if (plain) {
            return !isEmpty() && patterns.contains(new PointCutKey(key, method));
        }
        return isEmpty() || patterns.contains(new PointCutKey(key, method));
    }

}
