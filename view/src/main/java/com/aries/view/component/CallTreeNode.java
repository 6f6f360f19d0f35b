/*
 * Immutable call-tree node holding a time span, its display data map and its children, as built by
 * CallTreeConstructor. Filler nodes use -1 as profile index and 0 as profile type.
 */
package com.aries.view.component;

import aries.util.Assertion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallTreeNode {
    public final int profileIndexOrNegativeOne;
    public final int nodeKey;
    public final byte profileTypeOrZero;
    public final int startTime;
    public final int endTime;
    public final List<CallTreeNode> children;
    public final Map<String, Object> data;

    CallTreeNode(int profileIndexOrNegativeOne, int nodeKey, byte profileTypeOrZero, int startTime, int endTime, Map<String, Object> data, ArrayList<CallTreeNode> children) {
        // A span must not end before it starts; callers create fillers only for positive gaps.
        Assertion.check(startTime <= endTime);
        this.profileIndexOrNegativeOne = profileIndexOrNegativeOne;
        this.nodeKey = nodeKey;
        this.profileTypeOrZero = profileTypeOrZero;
        this.startTime = startTime;
        this.endTime = endTime;
        this.data = data;
        this.children = children;
    }

    public String toString() {
        return String.valueOf(nodeKey);
    }
}
