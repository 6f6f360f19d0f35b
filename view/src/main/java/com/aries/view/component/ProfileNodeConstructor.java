/*
 * Links flat profile records into parent and child nodes through their idx and pidx fields, and
 * finds the node that has no parent.
 */
package com.aries.view.component;

import com.aries.data.lang.profile.PiData;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ProfileNodeConstructor {

    private ProfileNodeConstructor() {
    }

    public static Map<Integer, ProfileNode> constructMap(PiData[] profiles, Map<Integer, ProfileNode> def) {
        // The TreeMap iterates in ascending idx, so children are appended and the root is searched
        // in that order; a repeated idx keeps only the last record.
        SortedMap<Integer, ProfileNode> indexToNode = new TreeMap<Integer, ProfileNode>();
        for (PiData d : profiles) {
            ProfileNode node = new ProfileNode(d);
            indexToNode.put(d.idx, node);
        }

        for (ProfileNode node:indexToNode.values()) {
            // A pidx of -1 marks a root, and a record whose parent idx is absent is left
            // unattached.
            if (node.data.pidx != -1) {
                ProfileNode parentOrNull = indexToNode.get(node.data.pidx);
                if (parentOrNull != null) {
                    parentOrNull.childrenOrderByTime.add(node);
                }
            }
        }

        return indexToNode;
    }

    public static ProfileNode getRoot(Map<Integer, ProfileNode> indexToNode, ProfileNode def) {
        for (ProfileNode node:indexToNode.values()) {
            // Returns the root with the lowest idx, or def if no record has pidx -1.
            if (node.data.pidx == -1) {
                return node;
            }
        }
        return def;
    }
}
