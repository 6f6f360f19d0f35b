/*
 * Thin helpers that move values between Java and the aries.lang wrapper types. The to* methods
 * build a new wrapper around a Java value. The get* methods cast a TYPE, or an entry from a TMAP,
 * and read its value field. The casts are unchecked: a mismatched type throws ClassCastException.
 * If the map returns null, the methods that only cast return null, while the methods that read
 * .value throw NullPointerException.
 */
package aries.lang.util;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.BYTES;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.LONG_STRINGS;
import aries.lang.SHORT;
import aries.lang.SHORTS;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.util.FieldNameVector;

import java.util.List;
import java.util.Set;

public class TypeConverter
{
	public static INTS toINTS() { return new INTS(); }
	
	public static INTS toINTS(Set<Integer> values)
	{
		// The INTS is sized to the set up front and filled in the set's iteration order. A null
		// element fails on unboxing.
		INTS r = new INTS(values.size());
		
		int index = 0;
		for (int v: values) r.set(index++, v);
		
		return r;
	}

	public static int[] toArray(List<Integer> list)
	{
		int[] array = new int[list.size()];

		for (int index = 0; index < array.length; index++)
		{
			// Each element is unboxed, so a null entry throws NullPointerException.
			array[index] = list.get(index);
		}

		return array;
	}

	public static TABLE toTABLE(FieldNameVector fields) { return new TABLE(fields); }

	//--- converting to aries.lang

	public static BOOL toBOOL(boolean value) { return new BOOL(value); }

	public static BYTE toBYTE(byte value) { return new BYTE(value); }

	public static BYTES toBYTES(byte[] value) { return new BYTES(value); }

	public static SHORT toSHORT(short value) { return new SHORT(value); }

	/**
	 * Unlike ProtocolUtil.toValueS, there is no fallback to 0 here: anything that is not a SHORT
	 * fails the cast.
	 */
	public static short getShort(TYPE type)
	{ return ((SHORT) type).value; }

	public static SHORTS toSHORTS(short[] value)
	{ return new SHORTS(value); }

	public static short[] getShorts(TYPE type)
	{ return ((SHORTS) type).value; }

	public static INT toINT(int value) { return new INT(value); }

	public static LONG toLONG(long value) { return new LONG(value); }

	public static long getLong(TYPE type)
	{ return ((LONG) type).value; }

	//--- STRING
	public static STRING toSTRING(String value)
	{ return new STRING(value); }

	/**
	 * The argument must be a STRING instance, or the cast throws.
	 */
	public static String getString(TYPE type)
	{ return ((STRING) type).value; }

	public static STRINGS toSTRINGS() { return new STRINGS(); }

	public static STRINGS toSTRINGS(String[] value)
	{ return new STRINGS(value); }

	/**
	 * No conversion happens here; the TYPE is only cast.
	 */
	public static STRINGS toSTRINGS(TYPE type)
	{ return (STRINGS) type; }

	public static STRING toSTRING(TMAP tmap, String key)
	{ return (STRING) tmap.get(key); }
	
	/**
	 * Returns the STRINGS wrapper itself; getValues below unwraps it to the raw String[].
	 */
	public static STRINGS getValue(TMAP tmap, String key)
	{ return (STRINGS) tmap.get(key); }
	
	public static String[] getValues(TMAP tmap, String key)
	{ return ((STRINGS) tmap.get(key)).value; }

	public static String getString(TMAP tmap, String key)
	{ return ((STRING) tmap.get(key)).value; }

	//--- LONG_STRING
	public static LONG_STRING toLONG_STRING(String value)
	{ return new LONG_STRING(value); }

	public static String getLongString(TYPE type)
	{ return ((LONG_STRING) type).value; }

	public static LONG_STRINGS toLONG_STRINGS(String[] value)
	{ return new LONG_STRINGS(value); }

	public static String[] getLongStrings(TYPE type)
	{ return ((LONG_STRINGS) type).value; }

	// table

	public static TABLE toTABLE(TMAP tmap, String key)
	{ return (TABLE) tmap.get(key); }
}
