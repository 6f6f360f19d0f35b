/*
 * Turns an exception profile entry into a "MESSAGE" call-tree node whose description is "name:
 * message". Timing is disabled and the fetch count is zero.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiException;
import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public class PiExceptionAction {
	public static ProfileAction create(final PiException profile){
		return new ProfileAction(){
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType, 
					boolean root,
					ArrayList<ProfileNode> childrenOrderByTime, 
					Map<Integer, String> textMap,
					Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper
					){
				// String concatenation prints a null name or message as "null", so the result is
				// never null.
				String description = profile.name+": "+profile.message;
				// Passing the timing flag false with time 0 and CPU 0 satisfies the factory's
				// assertion. Only the description and the index vary between entries.
				return CallTreeNodeDataMapFactory.create(
						"MESSAGE", 
						description, "", "",
						false,
						0,
						0,
						"","","","","",
						"",
						0L,
						"",
						new InlineParameter[0],
						new BoundParameter[0],
						0L,
						profile.idx
				);
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
	
}
