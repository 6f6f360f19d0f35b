/*
 * Supplies an action that ignores every argument, always returns null node data and always reports
 * a fetch count of zero. The entries it handles therefore add no node to the call tree.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.util.StarPatternMatch;

import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

/**
 * do nothing
 *
 */
public class PiSectionAction {
	public static ProfileAction create(){
		return new ProfileAction(){
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType,
					boolean root,
					ArrayList<ProfileNode> childrenOrderByTime,
					Map<Integer, String> textMap, 
					Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper)
			{
				// Null means no node is created for this entry.
				return null;
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
}
