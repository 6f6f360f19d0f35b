/*
 * Turns a SQL profile entry into a SQL call-tree node map. The statement text is looked up in the
 * shared text map, and its inline and bound parameters are extracted and joined into one display
 * string. After the factory builds the map, extra keys for an external SQL analysis server are
 * added to it. createCallTreeNode does all the work; the anonymous action only forwards the text
 * map and language type.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiSql;
import com.aries.view.component.ProfileNode;
import com.aries.view.config.ConfigValue;
import com.aries.view.wrapper.PiSqlFormat;

import java.util.ArrayList;
import java.util.Map;

public class PiSqlAction {
	public static ProfileAction create(final PiSql profile){
		return new ProfileAction(){
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean merged,
					ArrayList<ProfileNode> childrenOrderByTime
					, Map<Integer, String> textMap, Map<StarPatternMatch, String> preserveMap, INT _keeper) { 
				return createCallTreeNode(profile, textMap, languageType);
			}
			
			@Override
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
	
	private static Map<String, Object> createCallTreeNode(PiSql profile, Map<Integer, String> textMap, byte languageType){
		final String executeTypeString = PiSqlFormat.toString(profile.executeMethod);
		// The profile holds only a key into textMap. A key with no entry shows the literal text
		// NULL, and that same text is also what the parameter extractors receive.
		final String sql = textMap.containsKey(profile.key) ? textMap.get(profile.key) : "NULL";
		int elapsed = profile.time;
		// A scpu of -1 marks the CPU time as absent, so -1 is passed on in place of cpu.
		int cpu = profile.scpu == -1 ? -1 : profile.cpu;
		StringBuilder param = new StringBuilder();
		InlineParameter[] inlineParameters = profile.getInlineParametersOrNull(sql, languageType);
		BoundParameter[] boundParameters = profile.getBoundParametersOrNull(sql, languageType);
		
		// Inline parameters come first, then bound ones. For example, inline 10 and bound a, b
		// give the string "10, a, b". A null array adds nothing.
		if(inlineParameters != null)
			for(InlineParameter v : inlineParameters)
				appendToMergedParameterString(v.value, param);
		if(boundParameters != null)
			for(BoundParameter v : boundParameters)
				appendToMergedParameterString(v.value, param);
		
		Map<String, Object> result = CallTreeNodeDataMapFactory.create("SQL", executeTypeString, ""
				, "", true, elapsed, cpu, ""
				, param.toString(), "", "", ""
				, sql, 0, "", inlineParameters, boundParameters, profile.key, profile.idx);
		
		// A server counts as configured only when both its URL and its token are non-null. The
		// sherpaoracle pair wins over the loupeon pair, and if neither is configured the value is
		// an empty string.
		boolean hasSherpaOracleConfig = ConfigValue.sherpaoracle_server_url != null && ConfigValue.sherpaoracle_access_token != null;
		boolean hasLoupeonConfig = ConfigValue.loupeon_server_url != null && ConfigValue.loupeon_access_token != null;
		
		String sherpaOracleServerConfig = hasSherpaOracleConfig ? "sherpaOracle" : (
			hasLoupeonConfig ? "loupeon" : "");
		
		result.put("sherpaOracleServerConfig", sherpaOracleServerConfig);
		result.put("sherpaOracleInstanceName", profile.sherpaOracleInstanceName);
		result.put("sherpaOracleSequence", profile.sherpaOracleSequence);
		result.put("sherpaOracleGuid", profile.guidOrNull);
		result.put("dbSessionId", profile.dbSessionIdOrN1);
		return result;
	}
	
	/**
	 * A comma separator goes before each value except the first, judged by whether the builder is
	 * still empty.
	 */
	private static void appendToMergedParameterString(String parameterString, StringBuilder mergedParameterString) {
		if(mergedParameterString.length() > 0)
			mergedParameterString.append(", ");
		mergedParameterString.append(parameterString);
	}
}
