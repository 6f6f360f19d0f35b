/*
 * Defines the fixed status labels shown for an agent feature as string constants, and builds a
 * FieldNameMap from this class's declared fields for lookup by name.
 */
package com.aries.view.helper.def;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class AgentFeatureMessageDef {
	
	public static final String SUPPORTED = "Supported";
	public static final String STOPPED = "Stopped";
	public static final String NO_LICENSE = "No License";
	public static final String NOT_SUPPORTED_AGENT = "Not supported Agent";
	
	/**
	 * 클래스에 선언된 필드 이름을 담은 Map.
	 */
	public static FieldNameMap names = FieldNameMap.toMap(AgentFeatureMessageDef.class);

	
}
