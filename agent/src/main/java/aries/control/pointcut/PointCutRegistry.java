/*
 * Stores IPointCut instances in a HashedVector under the string form of an int id, and can refresh
 * one of them or all of them.
 */
package aries.control.pointcut;

import aries.control.IPointCut;
import aries.util.HashedVector;

public class PointCutRegistry {
    private final HashedVector pointCutsById = new HashedVector(57, 1.0f);

    /**
     * Passes the int itself to HashedVector.get, unlike getPointCutById, which looks up
     * String.valueOf(index).
     */
    public IPointCut getPointCut(int index) {
        return (IPointCut) pointCutsById.get(index);
    }

    public IPointCut getPointCutById(int index) {
        return getPointCutByKey(String.valueOf(index));
    }

    public IPointCut getPointCutByKey(Object key) {
        return (IPointCut) pointCutsById.get(key);
    }

    public void putPointCut(int index, IPointCut pointCut) {
        putPointCutByKey(String.valueOf(index), pointCut);
    }

    public void putPointCutByKey(Object key, IPointCut pointCut) {
        pointCutsById.put(key, pointCut);
    }

    public int size() {
        return pointCutsById.size();
    }

    public boolean isEmpty() {
        return pointCutsById.isEmpty();
    }

    public void refreshPointCut(int index) {
        IPointCut pointCut = getPointCutById(index);
        if (pointCut != null) {
            pointCut.refresh();
        }
    }

    /**
     * Walks positions 0 to size-1 through getPointCut(int) rather than through the String keys.
     */
    public void refreshAll() {
        for (int i = 0; i < pointCutsById.size(); i++) {
            getPointCut(i).refresh();
        }
    }
}
