/*
 * Turns a file profile entry into a "FILE" call-tree node whose description is the text from
 * PiFileFormat. Timing is disabled and the fetch count is always zero.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiFile;
import com.aries.view.component.ProfileNode;
import com.aries.view.wrapper.PiFileFormat;

import java.util.ArrayList;
import java.util.Map;

public class PiFileAction {
	public static ProfileAction create(final PiFile p){
		return new ProfileAction(){
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType, boolean root,
					ArrayList<ProfileNode> childrenOrderByTime,
					Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper){
				// Time 0 and CPU 0 with the flag off pass the factory check. Only the formatted
				// text and the index vary between entries.
				return CallTreeNodeDataMapFactory.create(
						"FILE",
						PiFileFormat.format( p ),
						"", "",
						false,
						0,
						0,
						"","","","", "", "",
						0L, "",
						new InlineParameter[0],new BoundParameter[0],0L,
						p.idx);
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
}
