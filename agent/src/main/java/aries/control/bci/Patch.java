package aries.control.bci;

import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * A byte code change; each form answers whether it changed anything (or the changed class bytes).
 */
public interface Patch {
	byte[] patch(byte[] classfileBuffer);

	boolean patch(ClassWrapper wrapper);

	boolean patch(MethodWrapper mw);

	boolean patch(ClassWrapper wrapper, MethodWrapper mw);

	boolean patch(ClassWrapper wrapper, MethodWrapper mw, boolean descriptionNaming);

	boolean patch(ClassWrapper wrapper, MethodWrapper mw, String paramPattern);
}
