/*
 * Maps a thread profile entry to a THREAD call-tree node titled THREAD-INIT followed by the thread
 * name in parentheses, for example "THREAD-INIT (worker-1)". The profile's tid fills the numeric
 * argument that the SQL action sets to 0.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiThread;
import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public class PiThreadAction {
	public static ProfileAction create(final PiThread profile){
		return new ProfileAction(){
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean merged, 
					ArrayList<ProfileNode> childrenOrderByTime
					, Map<Integer, String> textMap, Map<StarPatternMatch, String> preserveMap, INT _keeper) {
				String text = constructText(profile);
				return CallTreeNodeDataMapFactory.create("THREAD", text, "", ""
						, false, 0, 0, "", "", "", "", "", "", profile.tid, ""
						, new InlineParameter[0], new BoundParameter[0], 0, profile.idx);
			}
			
			@Override
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
	
	/**
	 * Public, so the same title can be built without an action. A null name prints as null.
	 */
	public static String constructText(PiThread profile) {
		return String.format("THREAD-INIT (%s)", profile.name);
	}
}
