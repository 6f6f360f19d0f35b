/*
 * Turns a tree of profile nodes into the call tree shown to users. construct gathers the texts the
 * profiles refer to into one map, then walks the profile tree depth first. Each profile gets a
 * data map from its ProfileAction, and parent time not covered by any kept child becomes a filler
 * node. Node keys come from one INT counter, and fetch counts add up in another, across the whole
 * walk.
 */
package com.aries.view.component;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.LanguageTypeFromXType;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiData;
import com.aries.data.viewdata.TransactionViewData;
import com.aries.view.component.profile.CallTreeNodeDataMapFactory;
import com.aries.view.component.profile.ProfileAction;
import com.aries.view.component.profile.ProfileActionFactory;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.TextDataService;

import java.util.ArrayList;
import java.util.Map;

public class CallTreeConstructor {

    private CallTreeConstructor() {
    }

    public static final String PHP_ROOT_TEXT = "PHP Transaction";

    public static CallTreeNode construct(short sid, TextDataService textDataService, TransactionViewData point, PiData[] profiles, Map<StarPatternMatch, String> apiMap, ProfileNode propfileRoot, INT fetchCountKeeper) throws DataServerException {
        Map<Integer, String> textMap = new TextInProfilesIncludeBeforeDay(sid, point.collectTime, textDataService, new TextHashesByProfileType(profiles)).textsByType().map();
        // Keys start at 1, and only this top call passes root as true.
        return createCallTreeNodeOrNullRecursively(propfileRoot, textMap, apiMap, true, new INT(1), LanguageTypeFromXType.toLanguageType(point.xtype), fetchCountKeeper);
    }

    public static CallTreeNode createCallTreeNodeOrNullRecursively(ProfileNode node, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, boolean root, INT nextNodeKey, byte languageType, INT fetchCountKeeper) {
        ProfileAction profileAction = ProfileActionFactory.create(node.data);
        // The fetch count is added before the null check, so it still counts when the node is then
        // dropped.
        fetchCountKeeper.value += profileAction.getFetchCountOrZero();
        Map<String, Object> data = profileAction.createCallTreeNodeDataOrNull(languageType, root, node.childrenOrderByTime, textMap, apiMap, fetchCountKeeper);
        // A null data map drops this node and its whole subtree, and the parent then covers that
        // time with a filler.
        if (data == null) {
            return null;
        } else {
            int startTime = ProfileTimeExtractor.getStartTime(node.data);
            int currentTime = startTime;
            ArrayList<CallTreeNode> children = new ArrayList();

            for (ProfileNode child : node.childrenOrderByTime) {
                CallTreeNode sub = createCallTreeNodeOrNullRecursively(child, textMap, apiMap, false, nextNodeKey, languageType, fetchCountKeeper);
                if (sub != null) {
                    int subStart = sub.startTime;
                    // Example: a parent that starts at 100 and lasts 50, with one child at 110
                    // lasting 20, gets a filler 100 to 110, the child, and then a filler 130 to
                    // 150 from the tail check below.
                    if (subStart > currentTime) {
                        children.add(new CallTreeNode(-1, nextNodeKey.value++, (byte) 0, currentTime, subStart, createNotProfiledNodeMap(subStart - currentTime), new ArrayList()));
                    }
                    // The cursor moves to the child's end as read from the child's profile record,
                    // not from the returned node.
                    currentTime = subStart + ProfileTimeExtractor.getDuration(child.data);
                    children.add(sub);
                }
            }

            int endTime = startTime + ProfileTimeExtractor.getDuration(node.data);
            // A leaf, or a node whose children were all dropped, gets no filler, so fillers only
            // appear beside real children.
            if (!children.isEmpty() && currentTime < endTime) {
                children.add(new CallTreeNode(-1, nextNodeKey.value++, (byte) 0, currentTime, endTime, createNotProfiledNodeMap(endTime - currentTime), new ArrayList()));
            }
            // Keys are taken after all children, so a parent's key is always greater than the keys
            // of its descendants.
            return new CallTreeNode(node.data.idx, nextNodeKey.value++, node.data.type, startTime, endTime, data, children);
        }
    }

    /**
     * Fillers carry the NOT_PROFILED icon type, the gap length as their time and -1 as CPU time.
     */
    private static Map<String, Object> createNotProfiledNodeMap(int time) {
        int cpuTimeOrN1 = -1;
        return CallTreeNodeDataMapFactory.create("NOT_PROFILED", "Not Profiled", "", "", true, time, cpuTimeOrN1, "", "", "", "", "", "", 0L, "", new InlineParameter[0], new BoundParameter[0], 0L, -1);
    }
}
