/*
 * Lists the property keys of a user group: its identity and authorization keys, one key per menu
 * type, and permission keys. A FieldNameVector of these names is built from the class itself.
 */
package com.aries.view.helper.field;

import aries.util.FieldNameVector;

import com.aries.view.domain.Menu;

public class GroupFields {

	public static final String id = "id";
	public static final String name = "name";
	public static final String target = "target";
	public static final String auth = "auth";
	public static final String menu = "menu";
	
	/**
	 * These menu-type keys take their values from Menu's type constants, so a group's per-menu
	 * entries use the same strings that identify menu types.
	 */
	public static final String dashboard = Menu.TYPE_DASHBOARD;
	public static final String realtime = Menu.TYPE_REALTIME;
	public static final String analysis = Menu.TYPE_ANALYSIS;
	public static final String statistics = Menu.TYPE_STATISTICS;
	public static final String report = Menu.TYPE_REPORT;
	public static final String userdefine = Menu.TYPE_USERDEFINE;
	public static final String management = Menu.TYPE_MANAGEMENT;

	public static final String permission = "permission";
	public static final String functionalAuthority = "functionalAuthority";


	/**
	 * Static fields initialize in textual order, so every constant above is already set when toMap
	 * reads this class.
	 */
	public static FieldNameVector names = FieldNameVector.toMap(GroupFields.class);
	
}
