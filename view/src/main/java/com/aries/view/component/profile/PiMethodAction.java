/*
 * Turns a method profile entry into a "METHOD" call-tree node. The method key is resolved through
 * textMap to a full description. A parser chosen by language type splits that description into
 * package, class, method name, parameters and return type. Those parts build the description, the
 * tooltip and an API label found by matching patterns in apiMap. Parameter and return values come
 * from the node's children. A PHP root with no key, or a key missing from textMap, gets fallback
 * text instead.
 */
package com.aries.view.component.profile;

import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.FullMethodDescriptionParser;
import aries.util.FullMethodDescriptionParserFactory;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiMethod;
import com.aries.data.lang.profile.PiMethodParameter;
import com.aries.data.lang.profile.PiMethodReturn;
import com.aries.view.Logger;
import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public class PiMethodAction {
	public static ProfileAction create(final PiMethod pi){
		return new ProfileAction(){
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType,
					boolean root,
					ArrayList<ProfileNode> childrenOrderByTime,
					Map<Integer, String> textMap,
					Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper
					) {
				int time = pi.time; 
				// An scpu of -1 means CPU time was not measured, so -1 is reported instead of cpu.
				int cpuTimeOrN1 = pi.scpu == -1 ? -1 : pi.cpu; 
				String packageName;
				String className;
				String description; 
				String fullMethodDescriptionOrEmpty;
				String toolTip;
				String api;
				// language type 3: PHP root without a method key
				if( root && languageType == 3 && pi.key == 0 ){
					packageName="";
					className="";
					fullMethodDescriptionOrEmpty = "";
					description = "PHP Transaction";
					toolTip = "";
					api = "";
				} else {
					// The int key is boxed for the lookup, and a null result selects the fallback
					// branch below.
					String fullDescriptionNull = textMap.get(pi.key);
					if( fullDescriptionNull != null ){
						FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByLanguageType(languageType);
						packageName = parser.getPackageName(fullDescriptionNull, "");
						try {
							className = parser.getSimpleClassName(fullDescriptionNull, "");
						} catch (RuntimeException e) {
							Logger.error("Parse error. desc='"+fullDescriptionNull+"'");
							throw e;
						}
						String methodName = parser.getMethodName(fullDescriptionNull);
						// Built as the method name, then the parameters in their short form, then
						// ": ", then the return type.
						description = methodName+parser.getAllParameterDescription(fullDescriptionNull, true)+": "+parser.getReturnTypeDescription(fullDescriptionNull, "");
						fullMethodDescriptionOrEmpty = fullDescriptionNull;
						// Built as the return type and a space, then the package and class names
						// each followed by a dot, then the method name, a space and the parameters
						// in their long form. An empty package or class adds no dot.
						String toolTipText = parser.getReturnTypeDescription(fullDescriptionNull, "")+" ";
						if( packageName.length() > 0 ){
							toolTipText += packageName + ".";
						}
						if( className.length() > 0 ){
							toolTipText += className + ".";
						}
						toolTipText += methodName + " " + parser.getAllParameterDescription(fullDescriptionNull, false);
						toolTip = toolTipText;
						api = obtainApiNameField( apiMap, packageName, className, methodName );
					} else {
						packageName = "";
						className = "";
						// With no text for the key, the numeric key becomes the description and
						// the API is "NULL". A parsed method that matches no pattern gets ""
						// instead.
						description = pi.key+"";
						fullMethodDescriptionOrEmpty = "";
						toolTip = "";
						api = "NULL";
					}
				}
				
				String parameter = "";
				String ret = ""; 
				
				// child type -48: method parameter, -32: method return value
				for(ProfileNode n: childrenOrderByTime){
					if( n.data.type == -48 ){
						parameter = ((PiMethodParameter)(n.data)).param;
					}
					if( n.data.type == -32 ){
						ret = ((PiMethodReturn)(n.data)).ret;
					}
				}

				return CallTreeNodeDataMapFactory.create( 
					"METHOD",
					description,
					packageName, className,
					true,
					time,
					cpuTimeOrN1,
					api, parameter, ret, fullMethodDescriptionOrEmpty, toolTip, 
					"",
					0L, 
					"",
					new InlineParameter[0], new BoundParameter[0], 0L,
					pi.idx	);
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
	
	/**
	 * Returns the label of the first pattern that matches "package.class.method", or "" when none
	 * matches. If several patterns match, apiMap's iteration order decides which label is
	 * returned.
	 */
	private static String obtainApiNameField( Map<StarPatternMatch, String> apiMap, String packageNameOrEmpty, String classNameOrEmpty, String methodName ){
		for(StarPatternMatch k: apiMap.keySet()){
			if( k.match( getMethodPath(packageNameOrEmpty, classNameOrEmpty, methodName) ) ){
				return apiMap.get(k);
			}
		}
		return "";
	}
	
	/**
	 * For example, ("com.a", "B", "run") gives "com.a.B.run" and ("", "", "main") gives "main".
	 */
	private static String getMethodPath(String packageNameOrEmpty, String classNameOrEmpty, String methodName){
		String r = "";
		if( packageNameOrEmpty.length() > 0 ){
			r+= packageNameOrEmpty +".";
		}
		if( classNameOrEmpty.length() > 0 ){
			r+= classNameOrEmpty +".";
		}
		return r+methodName;
	}
}
