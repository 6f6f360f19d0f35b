/*
 * Turns an external-call profile entry into a "TX_CALL" call-tree node. The naming hash and the
 * method hash are resolved through textMap, and the visible text comes from PiExternalCallFormat.
 * After the factory builds the map, two extra entries are added: the configured server URL and the
 * call's GUID. The fetch count is always zero.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiExternalCall;
import com.aries.view.component.ProfileNode;
import com.aries.view.config.ConfigValue;
import com.aries.view.wrapper.PiExternalCallFormat;

import java.util.ArrayList;
import java.util.Map;

public class PiExternalCallAction {
	public static ProfileAction create(final PiExternalCall p){
		return new ProfileAction(){
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper){
				return createTxCallNodeMap( p, textMap );
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
	
	private static Map<String, Object> createTxCallNodeMap(PiExternalCall data, Map<Integer, String> textMap){
		// A naming hash with no text in textMap is shown as "NULL".
		String name = textMap.containsKey( Integer.valueOf(data.namingHash) ) ? textMap.get( Integer.valueOf(data.namingHash)) : "NULL";
		int methodHashOrZero = data.methodDescriptionHash;
		String fullMethodDescription;
		// A method hash of 0 is treated as absent even if textMap holds key 0, and the full
		// description is then "".
		if( methodHashOrZero != 0 && textMap.containsKey( methodHashOrZero ) ){
			fullMethodDescription = textMap.get(methodHashOrZero);
		} else {
			fullMethodDescription = "";
		}
		String text = PiExternalCallFormat.construct( data, name );
		// When scpu is -1, CPU was not measured, so -1 is passed whatever value cpu holds.
		int cpuTimeOrN1 = data.scpu == -1 ? -1 : data.cpu; 
		Map<String, Object> result = CallTreeNodeDataMapFactory.create(
				"TX_CALL", text, "", "", 
				true, 
				data.time,
				cpuTimeOrN1,
				"","","", 
				fullMethodDescription,
				"","",0L, 
				"",
				new InlineParameter[0], new BoundParameter[0], 0L,
				data.idx
		);
		// These keys are added after the factory call because the factory has no parameters for
		// them. This works because it returns a mutable HashMap.
		result.put("owlensServerConfig", ConfigValue.owlens_server_url);
		result.put("owlensGuid", data.guidOrNull);
		return result;
	}
}
