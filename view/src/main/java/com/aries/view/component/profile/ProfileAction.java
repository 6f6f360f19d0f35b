/*
 * Defines how one profile entry becomes the key-value data of a call-tree node;
 * ProfileActionFactory picks the implementation for each profile type.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.util.StarPatternMatch;

import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public interface ProfileAction {
	/**
	 * @param preserveMap
	 *            (starPattern match information -> replacement word) map.
	 */
	Map<String, Object> createCallTreeNodeDataOrNull(byte serverInfoLanguageType
			, boolean isNewMethodNode, ArrayList<ProfileNode> childrenOrderByTime
			, Map<Integer, String> textMap, Map<StarPatternMatch, String> preserveMap
			, INT totalFetchCountKeeper);
	
	/**
	 * The fetch action returns its row count here; the socket, SQL and thread actions return 0.
	 */
	int getFetchCountOrZero();
}
