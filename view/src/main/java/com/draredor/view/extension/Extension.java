/*
 * Holds one extension's type codes, jar path and associated class objects in final fields set by
 * the constructor.
 */
package com.draredor.view.extension;

import aries.util.VarargsToString;

public class Extension {
	
	public final byte mtype; 
	public final byte stype;
	public final String path;
	public final Object[] classes;

	public Extension (byte mtype, byte stype, String path, Object[] classes){
		this.mtype = mtype;
		this.stype = stype;
		this.path = path;
		this.classes = classes;
	}
	
	@Override
	public String toString(){
		// The classes array is left out of the string form.
		return VarargsToString.toString(new Object[]{mtype,stype,path});
	}
}
