package aries.runtime.tracer.sql;

import aries.lang.profile.BoundParameter;

/**
 * Only the two index fields can change after construction. Key, value and type are fixed.
 */
public class MutableBoundParameter{
	public final String key;
	public final String value;
	public final byte type;
	public int startCharIndexOrN1;
	public int endCharIndexOrN1;
	
	public MutableBoundParameter(BoundParameter boundParameter){
		this(
				boundParameter.key, 
				boundParameter.value, 
				boundParameter.type, 
				boundParameter.startCharIndexOrN1, 
				boundParameter.endCharIndexOrN1
		);
	}
	public MutableBoundParameter(String key, String value, byte type, int startCharIndexOrN1, int endCharIndexOrN1){
		this.value = value;
		this.key = key;
		this.type = type;
		this.startCharIndexOrN1 = startCharIndexOrN1;
		this.endCharIndexOrN1 = endCharIndexOrN1;
	}
	/**
	 * Builds a new BoundParameter from the current field values.
	 */
	public BoundParameter toBoundParameter(){
		return new BoundParameter(
				key, 
				value, 
				type, 
				startCharIndexOrN1, 
				endCharIndexOrN1
		);
	}
	@Override
	public String toString(){
		return String.format("%s:%s(type=%d,index=%d~%d)", key, value, type, startCharIndexOrN1, endCharIndexOrN1);
	}
}
