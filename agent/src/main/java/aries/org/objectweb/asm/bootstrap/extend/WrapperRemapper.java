package aries.org.objectweb.asm.bootstrap.extend;

import aries.org.objectweb.asm.commons.Remapper;

/**
 * Maps the base class and the wrapped target class onto the generated "JWP" wrapper class.
 */
class WrapperRemapper extends Remapper {
	private final String baseName;
	private final String targetName;
	private final String wrapperName;

	WrapperRemapper(String baseName, String targetName) {
		this.baseName = baseName;
		this.targetName = targetName;
		this.wrapperName = targetName + "JWP";
	}

	@Override
	public String map(String internalName) {
		return baseName.equals(internalName) || targetName.equals(internalName) ? wrapperName : internalName;
	}
}
