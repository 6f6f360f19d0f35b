/*
 * Turns a database-message profile entry into call-tree node data, and into a format object that
 * supplies a text line and time fields. A static table maps each message-type byte to a
 * description and a flag for connection-related types. The description, icon and detail text all
 * read that table, so every type passed in must have an entry, or the lookup returns null and
 * dereferencing it throws. An elapsed time of -1 means timing is absent, and both outputs then
 * substitute zero values.
 */
package com.aries.view.component.profile;

import aries.core.DBMessageDef;
import aries.lang.INT;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.Assertion;
import aries.util.IntEnumeration;
import aries.util.Pair;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiDBMessage;
import com.aries.data.lang.profile.PiData;
import com.aries.view.component.ProfileNode;
import com.aries.view.wrapper.PiDataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PiDbMessageAction {

	////////////////////////////////////////////////////////////////////
	// static
	////////////////////////////////////////////////////////////////////
	// message type -> (description, connection relevant)
	private static final HashMap<Byte, Pair<String, Boolean> > STRATEGY_MAP;
	static{
		// Types flagged true (1, 2 and 9) get the connection icon and have their message folded
		// into the description rather than into the detail text.
		STRATEGY_MAP = new HashMap<Byte, Pair<String, Boolean> >();
		STRATEGY_MAP.put( (byte) 1, Pair.create("DB_OPEN_CONNECTION", true) );
		STRATEGY_MAP.put( (byte) 2, Pair.create("DB_CLOSE_CONNECTION", true) );
		STRATEGY_MAP.put( (byte) 3, Pair.create("DB_COMMIT", false) );
		STRATEGY_MAP.put( (byte) 4, Pair.create("DB_ROLLBACK", false) );
		STRATEGY_MAP.put( (byte) 5, Pair.create("DB_SET_AUTO_COMMIT_FALSE", false) );
		STRATEGY_MAP.put( (byte) 6, Pair.create("TRY TO CLOSE CONNECTION WHICH WAS CREATED BY OTHER TX", false) );
		STRATEGY_MAP.put( (byte) 7, Pair.create("TRY TO CLOSE CONNECTION WITHOUT TRANSACTION COMMIT/ROLLBACK", false) );
		STRATEGY_MAP.put( (byte) 8, Pair.create("WARNING ILLEGAL ACCESS CONNECTION. WHICH WAS CREATED BY OTHER TX", false) );
		STRATEGY_MAP.put( (byte) 9, Pair.create("ACCESS CONNECTION SESSION ID", true) );
	}
	
	/**
	 * Walks every key in DBMessageDef.names and asserts the table has it. Each int is narrowed to
	 * a byte first, so a key outside -128..127 wraps before the lookup.
	 */
	public static void assertAllDefinedWell(){
		IntEnumeration e = DBMessageDef.names.keys();
		while( e.hasMoreInt() ){
			Assertion.check(  STRATEGY_MAP.containsKey( Byte.valueOf( (byte) e.nextInt() )) );
	    }
	}
	
	/**
	 * Precondition: the type is a key of the table. An unknown type throws a NullPointerException
	 * here.
	 */
	private static boolean isConnectionRelevant(byte type){
		return STRATEGY_MAP.get(Byte.valueOf(type)).v2.booleanValue();
	}
	
	public static boolean isDealingAsMethodProfile(byte dbMessageType){
		return ( dbMessageType == 1 || dbMessageType == 2 );
	}
	
	private static String getTypeDescription(byte xtype){
		return STRATEGY_MAP.get(Byte.valueOf(xtype)).v1;
	}
	
	
	/**
	 * The node has no package, class, API or SQL fields. The empty parameter arrays become empty
	 * lists, and the fetch count is always zero.
	 */
	public static ProfileAction create(final PiDBMessage p){
		return new ProfileAction(){
			public Map<String, Object> createCallTreeNodeDataOrNull(
					byte languageType,
					boolean root,
					ArrayList<ProfileNode> childrenOrderByTime,
					Map<Integer, String> textMap, 
					Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper)
			{
				String description = constructCallTreeDescription( p );
				boolean elapsedEnabled = isElapsedEnabled( p );
				// When the elapsed time is -1, the node gets time 0 and CPU time -1. That pair
				// passes the factory's consistency assertion with the flag off.
				int timeOrZero = elapsedEnabled ? p.getElapsedTimeOrN1() : 0;
				int cpuTimeOrN1 = elapsedEnabled ? p.getCpuElapsedTimeOrN1() : -1;
				String detailMessageOrEmpty = getCallTreeDetailMessageOrEmpty( p );
				return CallTreeNodeDataMapFactory.create(
						getIconType( p.getMessageType() ),
						description, "", "",
						elapsedEnabled,
						timeOrZero,
						cpuTimeOrN1,
						"","","","","","",
						0L, detailMessageOrEmpty,
						new InlineParameter[0],
						new BoundParameter[0],
						0L,
						p.idx
						);
			}
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
	/**
	 * Example: type 1 with message "pool" and transaction id 42 gives "DB_OPEN_CONNECTION (pool)
	 * (42)". The literal text "null" counts as no message, and a transaction id of 0 is left out.
	 */
	public static String constructCallTreeDescription( PiDBMessage p){
		String r = getTypeDescription( p.getMessageType() );
		if( isConnectionRelevant( p.getMessageType() ) && p.getMessageOrNull() != null && ! p.getMessageOrNull().equals("null") ){
			r = r + " (" + p.getMessageOrNull() +")";
		}
		if( p.getRelevantTransactionIdOrZero() != 0 ){
			r = r + " (" + p.getRelevantTransactionIdOrZero() +")";
		}
		// Only type 9 reads the detail object, and it appends the session id unless that id is -1.
		if( p.getMessageType() == 9 && p.detail.dbSessionIdOrN1.longValue() != -1 ){
			r = r + " (" + p.detail.dbSessionIdOrN1 +")";
		}
		return r;
	}
	private static boolean isElapsedEnabled(PiDBMessage p){
		return p.getElapsedTimeOrN1() != -1;
	}
	private static String getIconType(byte type){
		if( isConnectionRelevant(type) ){
			return "DBConnection";
		} else {
			return "DB";
		}
	}
	
	/**
	 * Connection-related types return "" because their message already appears in the description.
	 * Other types return the message, or "" when it is null.
	 */
	private static String getCallTreeDetailMessageOrEmpty(PiDBMessage p){
		if( isConnectionRelevant(p.getMessageType()) ){
			return "";
		}

		if( p.getMessageOrNull() != null ){
			return p.getMessageOrNull();
		}
		return "";
	}
	
	/**
	 * The time and CPU getters return 0 when the elapsed time is -1, whereas the call-tree node
	 * reports CPU as -1 in that case. The start offsets are passed through unchanged.
	 */
	public static PiDataFormat createFormat(final PiDBMessage p){
		return new PiDataFormat(){
			public String profileText() {
				String res = constructCallTreeDescription( p );
				if( isElapsedEnabled( p ) ){
					// The %,d pattern groups digits using the default locale, so 1234 prints as "
					// [1,234 ms]" in an English locale.
					res+= String.format(" [%,d ms]", Integer.valueOf(p.getElapsedTimeOrN1() ));
				}
				String detail = getCallTreeDetailMessageOrEmpty( p );
				if( detail.length() > 0){
					// Each line of the detail is trimmed and placed on its own line behind a fixed
					// run of spaces, so multi-line messages stay indented under the description.
					for(String line: detail.split("\n")){
						res+="\n                                   "+line.trim();
					}
				}
				return res;
			}
			public PiData getData() {
				return p;
			}
			public int getIdx() {
				return p.idx;
			}
			public int getPIdx() {
				return p.pidx;
			}
			public long getTime() {
				return isElapsedEnabled( p ) ? p.getElapsedTimeOrN1() : 0;
			}
			public long getSTime() {
				return p.getStartOffset();
			}
			public long getCPU() {
				return isElapsedEnabled( p ) ? p.getCpuElapsedTimeOrN1() : 0;
			}
			public long getSCPU() {
				return p.getCpuStartOffsetOrN1();
			}
		};
	}
}
