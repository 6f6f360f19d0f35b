/*
 * Exposes ASM's MethodRemapper with a given visitor and remapper, so MergeAdapter can rewrite
 * copied method bodies.
 */
package aries.org.objectweb.asm.bootstrap.extend;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.commons.MethodRemapper;
import aries.org.objectweb.asm.commons.Remapper;

class MethodRemapperWrapper extends MethodRemapper {

	MethodRemapperWrapper(final MethodVisitor mv, final Remapper remapper) {
		super(mv, remapper);
	}
}
