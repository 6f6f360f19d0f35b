/*
 * Builds the FETCH call-tree node from a fetch profile entry. The node shows the entry's row count
 * against a running total that the caller supplies through totalFetchCountKeeper, and the action
 * reports the entry's own count through getFetchCountOrZero.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiSqlFetch;
import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public class PiSqlFetchAction {
	public static ProfileAction create(final PiSqlFetch profile){
		return new ProfileAction(){
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean merged,
					ArrayList<ProfileNode> childrenOrderByTime
					, Map<Integer, String> textMap, Map<StarPatternMatch, String> preserveMap, INT totalFetchCountKeeper) {
				String text = constructText(profile, totalFetchCountKeeper.value);
				return CallTreeNodeDataMapFactory.create("FETCH", text, "", "", false, 0, 0, "", ""
						, "", "", "", "", 0, "", new InlineParameter[0], new BoundParameter[0], 0, profile.idx);
			}
			
			@Override
			public int getFetchCountOrZero() {
				return profile.count;
			}
		};
	}
	
	/**
	 * For example, count 20, total 120 and time 1234 give "FETCH [20/120] [1,234 ms]" in a locale
	 * that groups with commas. %1d only sets a minimum width of one, so numbers are never cut.
	 */
	public static String constructText(PiSqlFetch profile, int totalFetchCount) {
		return String.format("FETCH [%1d/%1d]", profile.count, totalFetchCount) + getTimeStringOrEmpty(profile);
	}
	
	private static String getTimeStringOrEmpty(PiSqlFetch profile) {
		if(profile.time > 0)
			return String.format(" [%,d ms]", profile.time);
		else return "";
	}
}
