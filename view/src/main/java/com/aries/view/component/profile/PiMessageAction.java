/*
 * Turns a plain message profile entry into a "MESSAGE" call-tree node that shows the message as
 * its description. Timing is disabled, every other text field is empty, and the fetch count is
 * zero.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiMessage;
import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public class PiMessageAction {
	public static ProfileAction create(final PiMessage p){
		return new ProfileAction(){
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType, boolean root,
					ArrayList<ProfileNode> childrenOrderByTime,
					Map<Integer, String> textMap,
					Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper)
			{
				// The node reads nothing from textMap, apiMap or the children. Only p.message and
				// p.idx vary between entries.
				return CallTreeNodeDataMapFactory.create(
						"MESSAGE",
						p.message,
						"", "",
						false,
						0,
						0,
						"","","","","","",
						0L,
						"",
						new InlineParameter[0],
						new BoundParameter[0],
						0L, 
						p.idx
					);
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
}
