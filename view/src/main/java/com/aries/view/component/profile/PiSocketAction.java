/*
 * Wraps a socket profile entry as a ProfileAction that builds a SOCKET call-tree node. The node's
 * only text is the formatted profile, and it carries no timing, parameters or text key. The action
 * always reports a fetch count of 0.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiSocket;
import com.aries.view.component.ProfileNode;
import com.aries.view.wrapper.PiSocketFormat;

import java.util.ArrayList;
import java.util.Map;

public class PiSocketAction {
	public static ProfileAction create(final PiSocket profile){
		return new ProfileAction(){
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean merged,
					ArrayList<ProfileNode> childrenOrderByTime
					, Map<Integer, String> textMap, Map<StarPatternMatch, String> preserveMap, INT _keeper) { 
				// Every argument except the captured profile is ignored, so a merged node and a
				// new node look the same.
				String text = PiSocketFormat.format(profile);
				return CallTreeNodeDataMapFactory.create("SOCKET", text, "", "", false, 0, 0, "", "", "", "", ""
						, "", 0, "", new InlineParameter[0], new BoundParameter[0], 0, profile.idx);
			}
			
			@Override
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
}
