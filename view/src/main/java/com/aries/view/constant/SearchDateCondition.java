/*
 * String keys naming the date ranges a search can use: today, yesterday, last week, last month,
 * and the peak day of this or last week, month or year.
 */
package com.aries.view.constant;

import aries.annotaion.ClientDef;

@ClientDef
public class SearchDateCondition {

	public static final String TODAY = "today";
	public static final String YESTERDAY = "yesterday";
	public static final String LASTWEEK = "lastweek";
	public static final String LASTMONTH = "lastmonth";
	public static final String PEAKDAYOFTHISWEEK = "peakdayofthisweek";
	public static final String PEAKDAYOFLASTWEEK = "peakdayoflastweek";
	public static final String PEAKDAYOFTHISMONTH = "peakdayofthismonth";
	public static final String PEAKDAYOFLASTMONTH = "peakdayoflastmonth";
	public static final String PEAKDAYOFTHISYEAR = "peakdayofthisyear";
	public static final String PEAKDAYOFLASTYEAR = "peakdayoflastyear";
}
