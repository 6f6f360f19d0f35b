/*
 * Flattens a call tree into an ordered list of time-line segments labeled Method, Sql,
 * ExternalCall or Batch. A depth-first walk extends the last segment while the type stays the same
 * and starts a new segment when it changes, recording which nodes fit inside a segment and which
 * span past it. A second pass then gives each segment a range of profile indexes taken from the
 * segments that follow it.
 */
package com.aries.view.component;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeLineConstructorByCallTree {
    private TimeLineConstructorByCallTree() {}

    /**
     * One merged run of same-typed time. matchingNodeList holds nodes whose whole span lies in
     * this run; passingNodeKeyList keeps the keys of nodes that started while the run already had
     * matches and whose subtree then reached later runs.
     */
    public static class TimeLineItem {
        public List<CallTreeNode> matchingNodeList = new ArrayList<>();
        public Set<Integer> passingNodeKeyList = new HashSet<>();
        public String timeLineType;
        public int stime;
        public int etime;
        public int startProfileIndexOrNegativeOne;
        public int endProfileIndexOrNegativeOne;

        TimeLineItem(String type, int stime, int etime) {
            this.timeLineType = type;
            this.stime = stime;
            this.etime = etime;
        }

        @Override
        public String toString() {
            return this.timeLineType
                    + ":" + this.stime
                    + ":" + this.etime
                    + ":" + this.startProfileIndexOrNegativeOne + "~" + this.endProfileIndexOrNegativeOne
                    + ":" + this.matchingNodeList
                    + ":" + this.passingNodeKeyList
                    ;
        }
    }

    public static List<TimeLineItem> construct(CallTreeNode root) {
        List<TimeLineItem> result = new ArrayList<>();
        // The walk must run first, because the profile ranges are read from the matching lists it
        // builds.
        constructRecursively(root, null, result);
        fillProfileRanges(root, result);

        return result;
    }

    /**
     * Below an Sql, ExternalCall or Batch node every descendant takes that type, so their inner
     * calls merge into one segment. Example: a Method root starting at 0 with an Sql leaf 10–20
     * and then a Method leaf 25–30 yields Method[0,0], Sql[10,20] and Method[20,30].
     */
    private static void constructRecursively(CallTreeNode node, String forceTimeLineTypeOrNull, List<TimeLineItem> result) {
        final String timeLineType = determineTimeLineType(node, forceTimeLineTypeOrNull);
        if (!node.children.isEmpty()) {
            if (isChildForcingType(timeLineType)) {
                forceTimeLineTypeOrNull = timeLineType;
            }

            // Opens or extends a segment at the node's start; a node starting in a segment that
            // already has matches is provisionally marked as passing through it.
            appendOrUpdateResult(node.startTime, node.startTime, timeLineType, result);
            if (!getLast(result).matchingNodeList.isEmpty()) {
                getLast(result).passingNodeKeyList.add(node.nodeKey);
            }

            final int oldSize = result.size();

            // After each child the node's own type is reapplied up to that child's end, which
            // opens a new segment of the parent type once a differently typed child has closed
            // one.
            for (CallTreeNode child : node.children) {
                constructRecursively(child, forceTimeLineTypeOrNull, result);
                appendOrUpdateResult(child.endTime, child.endTime, timeLineType, result);
            }

            // No new segment means the whole subtree merged into the last one, so the node fits
            // entirely inside it and moves from passing to matching.
            if (oldSize == result.size()) {
                getLast(result).passingNodeKeyList.remove(node.nodeKey);
                getLast(result).matchingNodeList.add(node);
            }
        } else {
            appendOrUpdateResult(node.startTime, node.endTime, timeLineType, result);
            getLast(result).matchingNodeList.add(node);
        }
    }

    /**
     * A forced type wins; otherwise profile type 0 counts as Method.
     */
    private static String determineTimeLineType(CallTreeNode node, String forceTimeLineTypeOrNull) {
        if (forceTimeLineTypeOrNull == null) {
            if (node.profileTypeOrZero == 0) {
                return TimeLineTypeString.METHOD;
            } else {
                return getTimeLineType(node.profileTypeOrZero);
            }
        } else {
            return forceTimeLineTypeOrNull;
        }
    }

    private static boolean isChildForcingType(String type) {
        return type.equals(TimeLineTypeString.SQL) ||
                type.equals(TimeLineTypeString.EXTERNAL_CALL) ||
                type.equals(TimeLineTypeString.BATCH);
    }

    /**
     * Merging keeps the first start time and moves only the end time.
     */
    private static void appendOrUpdateResult(int stime, int etime, String timeLineType, List<TimeLineItem> result) {
        if (result.isEmpty() || !getLast(result).timeLineType.equals(timeLineType)) {
            result.add(new TimeLineItem(timeLineType, stime, etime));
        } else {
            getLast(result).etime = etime;
        }
    }

    private static TimeLineItem getLast(List<TimeLineItem> result) {
        return result.get(result.size() - 1);
    }

    /**
     * Any profile type not listed throws, which aborts the whole construction.
     */
    private static String getTimeLineType(byte type) {
        switch (type) {
            case -128:
            case -112:
            case -96:
            case -80:
            case -64:
            case -48:
            case -32:
            case 1:
            case 64:
            case 80:
            case 96:
            case 112:
                return TimeLineTypeString.METHOD;
            case 2:
            case 32:
                return TimeLineTypeString.EXTERNAL_CALL;
            case 3:
                return TimeLineTypeString.BATCH;
            case 16:
                return TimeLineTypeString.METHOD;
            case 48:
                return TimeLineTypeString.SQL;
            default:
                throw new RuntimeException("unknown profile type " + type);
        }
    }

    /**
     * Each segment starts where the previous one ends, the first at the root's index. Example: if
     * segment 1's smallest matching index is 5 and segment 2's is 9, segments 0, 1 and 2 get root
     * to 5, 5 to 9, and 9 to -1.
     */
    private static void fillProfileRanges(CallTreeNode root, List<TimeLineItem> list) {
        int previous = root.profileIndexOrNegativeOne;
        for (int i = 0; i < list.size(); i++) {
            final int end = findEndProfileIndex(list, i, -1);
            list.get(i).startProfileIndexOrNegativeOne = previous;
            list.get(i).endProfileIndexOrNegativeOne = end;
            previous = end;
        }
    }

    /**
     * Scans later segments in order and returns the smallest index other than -1 from the first
     * segment that has one; def is returned when no later segment does.
     */
    private static int findEndProfileIndex(List<TimeLineItem> result, int index, int def) {
        for (int j = index+1; j < result.size(); j++) {
            int min = Integer.MAX_VALUE;
            for (CallTreeNode matchingNode : result.get(j).matchingNodeList) {
                if (matchingNode.profileIndexOrNegativeOne != -1) {
                    min = Math.min(min, matchingNode.profileIndexOrNegativeOne);
                }
            }
            if (min != Integer.MAX_VALUE) {
                return min;
            }
        }

        return def;
    }
}
