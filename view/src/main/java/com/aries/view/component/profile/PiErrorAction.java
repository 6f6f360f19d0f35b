/*
 * Turns an error profile entry into an "ERROR" call-tree node. The node's description is the name
 * of the error type, and its detail is the message text resolved through textMap. Timing is always
 * enabled, and the fetch count is always zero.
 */
package com.aries.view.component.profile;

import aries.def.ErrorTypeDef;
import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiError;
import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public class PiErrorAction {
	public static ProfileAction create(final PiError p){
		return new ProfileAction(){
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType, boolean root, 
					ArrayList<ProfileNode> childrenOrderByTime,
					Map<Integer, String> textMap,
					Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper){
				// Of the arguments passed in, only textMap and languageType are forwarded. The
				// children and the API map are not consulted.
				return createCallTreeNode(p, textMap, languageType);
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
	
	
	private static Map<String, Object> createCallTreeNode(PiError pi, Map<Integer, String> textMap, byte languageType){
		// An elapsed time of -1 is shown as 0 because the timing flag is passed as true. The CPU
		// time is passed on unchanged and may still be -1.
		int time = pi.timeInfo.getElapsedOrN1(); 
		if( time == -1 ){ time = 0; }
		// When the message key is not in textMap, the detail shows the key itself as text, for
		// example key 17 gives "17".
		return CallTreeNodeDataMapFactory.create( 
				"ERROR",
				ErrorTypeDef.names.getName(pi.detail.type), "", "",
				true,
				time,
				pi.timeInfo.getCpuElapsedOrN1(),
				"","","","","",
				"",
				0L,
				textMap.containsKey(pi.detail.messageTextKeyOrZero) ? textMap.get(pi.detail.messageTextKeyOrZero) : new String(""+ pi.detail.messageTextKeyOrZero) ,
				new InlineParameter[0],
				new BoundParameter[0],
				0L,
				pi.idx
		);
	}
}
