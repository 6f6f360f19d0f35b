package aries.org.objectweb.asm.bootstrap.extend;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.tree.ClassNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A ClassNode whose methods are each visited through a {@link MethodWrapper}, kept in methodWrappers.
 */
public class ClassWrapper extends ClassNode {

	public List methodWrappers = new ArrayList();

	public ClassWrapper() {
		super(Opcodes.ASM9);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodWrapper wrapper = wrap(super.visitMethod(access, name, desc, signature, exceptions));
		methodWrappers.add(wrapper);
		return wrapper;
	}

	protected MethodWrapper wrap(MethodVisitor methodNode) {
		return new MethodWrapper(methodNode);
	}

	public boolean contains(String name, String desc) {
		for (MethodNode method : methods) {
			if (method.name.equals(name) && method.desc.equals(desc)) {
				return true;
			}
		}
		return false;
	}
}
